/*
 * Shows the dialog_loading layout on a transparent, untitled window and can put two given image
 * resources into its two monster views, either at construction or later.
 */
package com.cyleto.starmon.android.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.cyleto.starmon.android.R;

import net.garleza.android.lib.util.Logger;

public class LoadingDialog extends Dialog {


    public LoadingDialog(Context context) {
        super(context);
        init();
    }

    /**
     * Needs two ids; a null or shorter array throws inside the try and is only logged, leaving the
     * remaining views as the layout set them.
     */
    public LoadingDialog(Context context, int[] monsterImageId) {
        super(context);
        init();
        final ImageView[] monsters = new ImageView[]{
                (ImageView)findViewById(R.id.dialog_loading_monster_1)
                ,(ImageView)findViewById(R.id.dialog_loading_monster_2)
        };
        try {
            monsters[0].setImageResource(monsterImageId[0]);
            monsters[1].setImageResource(monsterImageId[1]);
        } catch(Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Runs before any findViewById, since the views exist only after setContentView; the title
     * feature is requested first, as window features must precede content.
     */
    private void init() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_loading);
    }

    public void setMonsterResource(int[] monsterImageId) {
        ImageView[] monsters = new ImageView[]{
                (ImageView)findViewById(R.id.dialog_loading_monster_1)
                ,(ImageView)findViewById(R.id.dialog_loading_monster_2)
        };
        try {
            monsters[0].setImageResource(monsterImageId[0]);
            monsters[1].setImageResource(monsterImageId[1]);
        } catch(Exception e) {
            Logger.e(e);
        }
    }
}
