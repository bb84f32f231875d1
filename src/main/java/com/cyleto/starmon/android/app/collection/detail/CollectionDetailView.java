/*
 * Shows the detail screen for one monster collection: the bought, grown and collected counts, a
 * two-layer egg image with a completion percentage, and six monster slots for levels 10, 11, 12,
 * 20, 21 and 22. onCreate looks up every view and registers this class as the click listener on
 * each slot's ViewFlipper. onUpdate reads a MonsterCollection from the provider, stores each
 * level's growth count both in an array and as the matching flipper's tag, and picks each slot's
 * images. A tap reads that tag back, plays a jump animation and, for a level not yet grown, asks
 * the registered listener to show a shop prompt. onCreate has to run before onUpdate or any tap,
 * because both use the arrays it fills.
 */
package com.cyleto.starmon.android.app.collection.detail;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.model.MonsterCollection;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.util.Logger;

public class CollectionDetailView extends BaseLayout<CollectionDetailProvider> implements View.OnClickListener {
    private TextView tvPercentage;
    private TextView tvBuy;
    private TextView tvGrowthComplete;
    private TextView tvCollect;

    /**
     * Two image layers for the egg, filled from the first two entries of the shop resource array
     * in onUpdate.
     */
    private ImageView[] ivEgg;
    private ViewFlipper[] vfMonsters;
    /**
     * Indexed first by a LEVEL_ constant and then by image layer 0 or 1, since each slot shows two
     * images.
     */
    private ImageView[][] ivMonster;
    /**
     * Each level's growth count from the last onUpdate, indexed by the LEVEL_ constants; taps read
     * the flipper tag rather than this array.
     */
    private long[] growthCount;

    /**
     * These are array indices for the six slots, not the level numbers; onClick and onUpdate map
     * them back to 10, 11, 12, 20, 21 and 22.
     */
    private static final int LEVEL_10 = 0;
    private static final int LEVEL_11 = 1;
    private static final int LEVEL_12 = 2;
    private static final int LEVEL_20 = 3;
    private static final int LEVEL_21 = 4;
    private static final int LEVEL_22 = 5;

    /**
     * onClickMonster calls this without a null check, so it has to be set before a slot with a
     * growth count of zero or less can be tapped.
     */
    private OnMonsterCollectionDetailViewListener onMonsterCollectionDetailViewListener;

    public CollectionDetailView(BaseActionBarActivity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);

        // The views that onCreate looks up by id come from this layout.
        setContentView(R.layout.monster_collection_detail);
    }

    private void onClickMonster(View v, int lv) {
        // The tag holds the boxed count set by onUpdate; before the first onUpdate it is null and
        // counts as 0, so the tap leads to the shop prompt.
        Long growthCount = (Long)v.getTag();
        if ( growthCount == null ) growthCount = 0l;

        // The jump animation plays on every tap, whether or not the shop prompt follows.
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_monster_touch_jump));

        // Monsters not grown yet lead to the shop
        if ( growthCount <= 0 ) {
            // lv is the level number, for example 21, not a LEVEL_ index.
            onMonsterCollectionDetailViewListener.showMoveToShopAlert(lv);
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped flipper's id to its level number, for example the level21 flipper gives
        // 21; other ids do nothing.
        switch ( v.getId() ) {
            case R.id.monster_collection_detail_viewflipper_level10:
                onClickMonster(v, 10);
                break;
            case R.id.monster_collection_detail_viewflipper_level20:
                onClickMonster(v, 20);
                break;
            case R.id.monster_collection_detail_viewflipper_level11:
                onClickMonster(v, 11);
                break;
            case R.id.monster_collection_detail_viewflipper_level21:
                onClickMonster(v, 21);
                break;
            case R.id.monster_collection_detail_viewflipper_level12:
                onClickMonster(v, 12);
                break;
            case R.id.monster_collection_detail_viewflipper_level22:
                onClickMonster(v, 22);
                break;
            default:
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The egg images and the percentage text are looked up inside the egg container rather
        // than in the whole layout.
        View egg = findViewById(R.id.monster_collection_detail_egg);
        ivEgg = new ImageView[2];
        ivEgg[0] = (ImageView) egg.findViewById(R.id.monster_collection_item_iv_monster_1);
        ivEgg[1] = (ImageView) egg.findViewById(R.id.monster_collection_item_iv_monster_2);

        tvPercentage = (TextView) egg.findViewById(R.id.monster_collection_item_tv_growth_complete_percentage);

        tvBuy = (TextView) findViewById(R.id.monster_collection_detail_tv_buy);
        tvGrowthComplete = (TextView) findViewById(R.id.monster_collection_detail_tv_growth_complete);
        tvCollect = (TextView) findViewById(R.id.monster_collection_detail_tv_collect);

        // All three arrays have six entries, one for each LEVEL_ index.
        vfMonsters = new ViewFlipper[6];
        ivMonster = new ImageView[6][2];
        growthCount = new long[6];
        vfMonsters[LEVEL_10] = (ViewFlipper) findViewById(R.id.monster_collection_detail_viewflipper_level10);
        vfMonsters[LEVEL_11] = (ViewFlipper) findViewById(R.id.monster_collection_detail_viewflipper_level11);
        vfMonsters[LEVEL_12] = (ViewFlipper) findViewById(R.id.monster_collection_detail_viewflipper_level12);
        vfMonsters[LEVEL_20] = (ViewFlipper) findViewById(R.id.monster_collection_detail_viewflipper_level20);
        vfMonsters[LEVEL_21] = (ViewFlipper) findViewById(R.id.monster_collection_detail_viewflipper_level21);
        vfMonsters[LEVEL_22] = (ViewFlipper) findViewById(R.id.monster_collection_detail_viewflipper_level22);

        ivMonster[LEVEL_10][0] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_1_level10);
        ivMonster[LEVEL_10][1] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_2_level10);
        ivMonster[LEVEL_11][0] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_1_level11);
        ivMonster[LEVEL_11][1] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_2_level11);
        ivMonster[LEVEL_12][0] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_1_level12);
        ivMonster[LEVEL_12][1] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_2_level12);
        ivMonster[LEVEL_20][0] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_1_level20);
        ivMonster[LEVEL_20][1] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_2_level20);
        ivMonster[LEVEL_21][0] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_1_level21);
        ivMonster[LEVEL_21][1] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_2_level21);
        ivMonster[LEVEL_22][0] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_1_level22);
        ivMonster[LEVEL_22][1] = (ImageView) findViewById(R.id.monster_collection_detail_item_iv_monster_2_level22);

        // Only the flippers get the listener, so onClick always receives a flipper and reads its
        // tag.
        for ( ViewFlipper vf : vfMonsters ) {
            vf.setOnClickListener(this);
        }
    }

    @Override
    public void onUpdate(CollectionDetailProvider provider) {
        MonsterCollection monsterCollection = provider.getMonsterCollection();

        // The tags are what onClickMonster reads back as a Long.
        vfMonsters[LEVEL_10].setTag(monsterCollection.getLevel10GrowthCount());
        vfMonsters[LEVEL_11].setTag(monsterCollection.getLevel11GrowthCount());
        vfMonsters[LEVEL_12].setTag(monsterCollection.getLevel12GrowthCount());
        vfMonsters[LEVEL_20].setTag(monsterCollection.getLevel20GrowthCount());
        vfMonsters[LEVEL_21].setTag(monsterCollection.getLevel21GrowthCount());
        vfMonsters[LEVEL_22].setTag(monsterCollection.getLevel22GrowthCount());

        // Concatenation produces a String, so setText shows the count as text instead of treating
        // it as a resource id.
        tvBuy.setText(monsterCollection.getBuyingCount() + "");
        tvGrowthComplete.setText(monsterCollection.getGrowthCompleteCount() + "");
        // The count is shown out of the six level slots, for example "4/6".
        tvCollect.setText(monsterCollection.getCollectCount() + "/6");

        int[] resource = MonsterManager.getManager().getShopResource(monsterCollection.getMonsterId());
        ivEgg[0].setImageResource(resource[0]);
        ivEgg[1].setImageResource(resource[1]);

        // The multiplication by 100 comes before the division so integer division doesn't lose the
        // value; for example, 4 collected gives 400 / 6 = 66, which is truncated, not rounded.
        int percent = (int)(100L*monsterCollection.getCollectCount()/6L);
        tvPercentage.setText(percent + "%");

        growthCount[LEVEL_10] = monsterCollection.getLevel10GrowthCount();
        growthCount[LEVEL_11] = monsterCollection.getLevel11GrowthCount();
        growthCount[LEVEL_12] = monsterCollection.getLevel12GrowthCount();
        growthCount[LEVEL_20] = monsterCollection.getLevel20GrowthCount();
        growthCount[LEVEL_21] = monsterCollection.getLevel21GrowthCount();
        growthCount[LEVEL_22] = monsterCollection.getLevel22GrowthCount();

        // Each slot is handled separately, so an image failure in one slot does not stop the
        // others.
        for (int i=0 ; i<6 ; i++) {
            try {
                // The if chain turns the index back into its level number; for example, i = 4
                // (LEVEL_21) gives 21, which selects that level's images.
                int level = 0;
                if ( i == LEVEL_10 ) level = 10;
                if ( i == LEVEL_11 ) level = 11;
                if ( i == LEVEL_12 ) level = 12;
                if ( i == LEVEL_20 ) level = 20;
                if ( i == LEVEL_21 ) level = 21;
                if ( i == LEVEL_22 ) level = 22;

                // A grown level shows its own two images from MonsterManager; a count of zero or
                // less puts the placeholder in both layers.
                if (growthCount[i] > 0l) {
                    int res[] = MonsterManager.getManager().getResources(monsterCollection.getMonsterId(), level);
                    ivMonster[i][0].setImageResource(res[0]);
                    ivMonster[i][1].setImageResource(res[1]);
                } else {
                    ivMonster[i][0].setImageResource(R.drawable.img_collection_none);
                    ivMonster[i][1].setImageResource(R.drawable.img_collection_none);
                }
            } catch (OutOfMemoryError e) {
                // The error is logged and the loop moves on to the next slot.
                Logger.e(e);
            }
        }
    }

    public void setOnMonsterCollectionDetailViewListener(OnMonsterCollectionDetailViewListener onMonsterCollectionDetailViewListener) {
        this.onMonsterCollectionDetailViewListener = onMonsterCollectionDetailViewListener;
    }

    /**
     * level carries the level number, from 10 to 22, as passed by onClickMonster.
     */
    public static interface OnMonsterCollectionDetailViewListener {
        void showMoveToShopAlert(int level);
    }
}
