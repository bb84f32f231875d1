/*
 * Process-wide singleton with several jobs. It maps monster IDs and levels to pairs of drawable
 * frames, builds shareable images and GIFs from those frames, writes them to external storage,
 * caches each user's monster list, and reads widget monsters from the database. getManager creates
 * the instance on first use and registers it for disposal with the application. dispose empties
 * the frame map and drops the instance, so the next call builds a fresh one. Every image builder
 * finds its frames through getResources, whose results are memoized in resourceMap.
 */
package com.cyleto.starmon.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.SparseArray;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.db.WidgetMonsterLog;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.WidgetMonster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.common.Disposable;
import net.garleza.android.lib.util.Logger;

public class MonsterManager
        implements Disposable {
    /**
     * Up to five users' monster lists are kept before the least recently used one is evicted.
     */
    private static final int CACHE_SIZE = 5;
    private static final String TAG = "MonsterManager";
    private static final String TARGET_PATH = "/StarMon/";

    /**
     * Read once when the class loads, so every file path below shares this storage root.
     */
    private static final String ABSOLUTE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static MonsterManager instance;

    /**
     * Keyed by the generated resource name, each value holds two frame IDs. Level and shop lookups
     * share it, and dispose sets it to null.
     */
    private HashMap<String, int[]> resourceMap;
    private SparseArray<WidgetMonster> widgetMap;
    private LruCache<String, List<UserMonster>> monstersCache;

    private MonsterManager() {
        resourceMap = new HashMap<>();
        monstersCache = new MonsterCache(CACHE_SIZE);
    }

    private void createDirectory(File targetDirectory) {
        if (targetDirectory.exists() == false) {
            targetDirectory.mkdirs();
        }
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating and registering an instance.
     */
    public static MonsterManager getManager() {
        if (instance == null) {
            synchronized (MonsterManager.class) {
                if (instance == null) {
                    instance = new MonsterManager();
                    BaseApplication.getBaseApplicationContext().addDisposableResource(instance);
                }
            }

        }
        return instance;
    }

    /**
     * 리소스 Map을 비워주는 메소드입니다.
     */
    public void clearResourceMap() {
        // The map is null after dispose, hence the check.
        if (resourceMap != null) resourceMap.clear();
    }

    public Bitmap createAttachBitmap(int drawableResId) {
        Context context = BaseApplication.getBaseApplicationContext();
        return BitmapFactory.decodeResource(context.getResources(), drawableResId);
    }

    public Bitmap createAttachBitmap(String monsterId, int monsterLevel) {
        int[] monsterRes = getResources(monsterId, monsterLevel);

        Bitmap originBitmap
                = BitmapFactory.decodeResource(BaseApplication.getBaseApplicationContext().getResources(), R.drawable.img_share_bg);
        Bitmap monsterBitamp
                = BitmapFactory.decodeResource(BaseApplication.getBaseApplicationContext().getResources(), monsterRes[0]);

        // 빈공간을 만들고
        Bitmap newBitmap = Bitmap.createBitmap(
                originBitmap.getWidth(),
                originBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // The integer halves are taken before the float assignment. For example, a 400-high
        // background and a 200-high frame give 100. The next line adds 100 / 1.75, giving about
        // 157.1, which places the monster below center while x stays centered.
        float monsterY = (originBitmap.getHeight() - monsterBitamp.getHeight()) / 2;
        float monsterX = (originBitmap.getWidth() - monsterBitamp.getWidth()) / 2;
        monsterY += (monsterY / 1.75);

        // 위에서 생성한 빈공간 위에 그려넣기 시작
        Canvas canvas = new Canvas(newBitmap);
        // The background is drawn first and the frame over it, so the monster sits on top.
        canvas.drawBitmap(originBitmap, 0, 0, null);
        canvas.drawBitmap(monsterBitamp, monsterX, monsterY, null);

        return newBitmap;
    }

    public byte[] createAttachGifByteArray(String monsterId, int monsterLevel) {
        ByteArrayOutputStream baos = null;
        int[] monsterRes = getResources(monsterId, monsterLevel);

        Bitmap originBitmap
                = BitmapFactory.decodeResource(BaseApplication.getBaseApplicationContext()
                                                              .getResources(), R.drawable.img_share_bg);
        // Frames 0 and 1 are the two poses from getResources, or the two fallback frames.
        Bitmap[] monsterBitamps = {
                BitmapFactory.decodeResource(BaseApplication.getBaseApplicationContext()
                                                            .getResources(), monsterRes[0]),
                BitmapFactory.decodeResource(BaseApplication.getBaseApplicationContext()
                                                            .getResources(), monsterRes[1])
        };

        // 빈공간을 만들고
        int containerWidth = originBitmap.getWidth();
        int containerHeight = originBitmap.getHeight();
        Bitmap[] containerBitmap = {Bitmap.createBitmap(containerWidth,
                                                        containerHeight,
                                                        Bitmap.Config.ARGB_8888),

                                    Bitmap.createBitmap(containerWidth,
                                                        containerHeight,
                                                        Bitmap.Config.ARGB_8888)
        };


        // Both frames are drawn at the offset computed from the first, with the same below-center
        // shift as createAttachBitmap.
        float monsterY = (originBitmap.getHeight() - monsterBitamps[0].getHeight()) / 2;
        monsterY += (monsterY / 1.75);

        float monsterX = (originBitmap.getWidth() - monsterBitamps[0].getWidth()) / 2;

        for (int i = 0; i < containerBitmap.length; i++) {
            // 위에서 생성한 빈공간 위에 그려넣기 시작
            Canvas canvas = new Canvas(containerBitmap[i]);
            canvas.drawBitmap(originBitmap, 0, 0, null);
            canvas.drawBitmap(monsterBitamps[i], monsterX, monsterY, null);
        }

        // GIF 인코딩
        baos = new ByteArrayOutputStream();
        AnimatedGifEncoder e = new AnimatedGifEncoder();
        e.setDelay(500);
        e.setRepeat(0);
        e.start(baos);
        // Five frames alternate the two poses and end on the first, each using the delay set
        // above.
        e.addFrame(containerBitmap[0]);
        e.addFrame(containerBitmap[1]);
        e.addFrame(containerBitmap[0]);
        e.addFrame(containerBitmap[1]);
        e.addFrame(containerBitmap[0]);
        e.finish();

        return baos.toByteArray();
    }

    /**
     * Returns the path whether or not the write succeeded, and errors are only logged. The name
     * uses whole seconds, so two calls within one second target the same file and the later one
     * replaces it.
     */
    public String createAttachGifFileName(String monsterId, int monsterLevel) {
        String absolutePath
                = ABSOLUTE_PATH + TARGET_PATH + "StarMon_" + (System.currentTimeMillis() / 1000) + ".gif";

        createDirectory(new File(ABSOLUTE_PATH + TARGET_PATH));

        try {
            FileOutputStream fos = new FileOutputStream(absolutePath);
            fos.write(createAttachGifByteArray(monsterId, monsterLevel));
            fos.close();
        } catch (FileNotFoundException e) {
            Logger.et(TAG, e);
        } catch (IOException e) {
            Logger.et(TAG, e);
        }

        return absolutePath;
    }

    public String createAttachJpegFileName(Bitmap bitmap) {
        String absolutePath
                = ABSOLUTE_PATH + TARGET_PATH + "StarMon_" + (System.currentTimeMillis() / 1000) + ".gif";

        createDirectory(new File(ABSOLUTE_PATH + TARGET_PATH));
        File file = new File(absolutePath);

        FileOutputStream fos = null;
        try {
            // An existing file of this name is kept by createNewFile and then truncated when the
            // stream opens.
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            try {
                // If the file could not be opened, fos is still null and this throws
                // NullPointerException, which the catch below logs.
                fos.close();
            } catch (NullPointerException e) {
                Logger.e(e);
            } catch (IOException e) {
                Logger.e(e);
            }
        }

        return absolutePath;
    }

    public String createAttachJpegFileName(String monsterId, int monsterLevel) {
        String absolutePath
                = ABSOLUTE_PATH + TARGET_PATH + "StarMon_" + (System.currentTimeMillis() / 1000) + ".gif";

        createDirectory(new File(ABSOLUTE_PATH + TARGET_PATH));

        File file = new File(absolutePath);

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            // The composite from createAttachBitmap is written at the highest JPEG quality.
            createAttachBitmap(monsterId, monsterLevel).compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            try {
                fos.close();
            } catch (NullPointerException e) {
                Logger.e(e);
            } catch (IOException e) {
                Logger.e(e);
            }
        }

        return absolutePath;
    }

    @Override
    public void dispose() {
        // 리소스 Map을 해제
        instance.resourceMap.clear();
        instance.resourceMap = null;

        // Clearing the reference lets getManager build and register a new manager on its next
        // call.
        instance = null;
    }

    public List<UserMonster> getMonsters(String userId) {
        // Returns null when the user was never cached or has been evicted. A hit marks the list as
        // most recently used.
        return monstersCache.get(userId);
    }

    public int[] getResources(String monsterId, int monsterLevel) {
        if (resourceMap == null) {
            resourceMap = new HashMap<String, int[]>();
        }

        int[] resources = null;

        // Levels are folded: anything above 22 becomes 22, and 13 to 19 become 12, while 20 to 22
        // and 12 or below stay as given. For example, level 15 becomes 12, so monster m yields the
        // key img_m_12.
        if (monsterLevel > 22) {
            monsterLevel = 22;
        } else if (monsterLevel > 12) {
            if (monsterLevel < 20) monsterLevel = 12;
        }

        // Key에 해당하는 값이 있는지 먼저 체크한다.
        String dataCode = String.format("img_%s_%02d", monsterId, monsterLevel);

        if (resourceMap.containsKey(dataCode)) {
            resources = resourceMap.get(dataCode);
        } else {
            // 이미지 리소스를 생성한다.
            Context appContext = BaseApplication.getBaseApplicationContext();

            // 이름으로 drawable 리소스 ID를 조회하고, 없으면 기본 이미지를 사용한다.
            resources = new int[2];
            // Frame names append _1 and _2 to the key, so img_m_12 looks up img_m_12_1 and
            // img_m_12_2. getIdentifier returns 0 when no drawable has that name.
            resources[0] = appContext.getResources().getIdentifier(dataCode + "_" + 1,
                                                                   "drawable",
                                                                   appContext.getPackageName());

            resources[1] = appContext.getResources().getIdentifier(dataCode + "_" + 2,
                                                                   "drawable",
                                                                   appContext.getPackageName());

            // If either frame is missing, both fall back to the ghost pair, so the two frames
            // always come from one set. The fallback is cached under the key too, so later calls
            // skip the lookup.
            if (resources[0] == 0 || resources[1] == 0) {
                resources[0] = R.drawable.effect_ghost_01;
                resources[1] = R.drawable.effect_ghost_02;
            }

            // 동일한 객체를 다시 생성하지 않기 위해 Map에 저장해 놓음
            resourceMap.put(dataCode, resources);
        }


        return resources;
    }

    public int[] getShopResource(String monsterId) {
        // 리소스를 가져오기 전에 각 변수에 대한 Null 처리를 해준다.
        if (resourceMap == null) {
            resourceMap = new HashMap<String, int[]>();
        }

        int[] resources = null;

        // Key에 해당하는 값이 있는지 먼저 체크한다.
        String dataCode = String.format("img_%s_shop", monsterId);
        Context appContext = BaseApplication.getBaseApplicationContext();

        if (resourceMap.containsKey(dataCode)) {
            resources = resourceMap.get(dataCode);
        } else {

            // 이름으로 drawable 리소스 ID를 조회하고, 없으면 기본 이미지를 사용한다.
            resources = new int[2];
            // Shop art uses the same two-frame naming and fallback as getResources, under keys
            // such as img_m_shop, in the same map.
            resources[0] = appContext.getResources().getIdentifier(dataCode + "_" + 1,
                                                                   "drawable",
                                                                   appContext.getPackageName());

            resources[1] = appContext.getResources().getIdentifier(dataCode + "_" + 2,
                                                                   "drawable",
                                                                   appContext.getPackageName());

            if (resources[0] == 0 || resources[1] == 0) {
                resources[0] = R.drawable.effect_ghost_01;
                resources[1] = R.drawable.effect_ghost_02;
            }

            // 동일한 객체를 다시 생성하지 않기 위해 Map에 저장해 놓음
            resourceMap.put(dataCode, resources);
        }


        return resources;
    }

    public SparseArray<WidgetMonster> getWidgetMap() {
        if (widgetMap == null) widgetMap = new SparseArray<WidgetMonster>();
        // The map is refilled from the database on every call. An entry with a repeated widget ID
        // is replaced, but IDs no longer in the database remain from earlier calls.
        List<WidgetMonster> monsters = WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonsters();
        for (WidgetMonster monster : monsters) {
            widgetMap.put(monster.getAppWidgetId(), monster);
        }
        return widgetMap;
    }

    public boolean hasMonsters(String userId) {
        // A null ID is answered false before reaching the cache, whose get rejects null keys.
        return (userId != null) && monstersCache.get(userId) != null;
    }

    public void putMonsters(String userId, List<UserMonster> list) {
        // Null or empty lists are not cached, so hasMonsters stays false for that user.
        if (list == null || list.size() == 0) {
            Logger.wt(TAG, "UserMonster list is null or zero.");
        } else {
            this.monstersCache.put(userId, list);
        }
    }
}
