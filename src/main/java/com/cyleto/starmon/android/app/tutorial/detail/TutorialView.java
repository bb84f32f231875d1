/*
 * Shows one tutorial page. It inflates the tutorial layout and looks up its title, image and
 * message views once. On each provider update it picks the string and drawable set that matches
 * the provider's page index.
 */
package com.cyleto.starmon.android.app.tutorial.detail;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.starmon.android.R;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

public class TutorialView
        extends BaseLayout<TutorialProvider> {
    private TextView tvTitle;
    private ImageView ivImage;
    private TextView tvMessage;

    public TutorialView(BaseActionBarActivity baseActivity, ViewGroup container) {
        super(baseActivity, container);
        setContentView(R.layout.tutorial);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These lookups must finish before onUpdate, which uses the fields without null checks.
        tvTitle = (TextView) findViewById(R.id.tutorial_title);
        ivImage = (ImageView) findViewById(R.id.tutorial_image);
        tvMessage = (TextView) findViewById(R.id.tutorial_message);
    }

    @Override
    public void onUpdate(TutorialProvider provider) {
        super.onUpdate(provider);

        // Starts from the page 01 set, which every unmatched index keeps.
        int title = R.string.tutorial_title_01;
        int message = R.string.tutorial_message_01;
        int image = R.drawable.img_tutorial_01;

        // The zero-based index is shifted to match the resource numbering. Index 0 becomes 1 and
        // keeps the defaults, and index 2 becomes 3 and shows the _03 set. Index -1 or 4 matches
        // no case and also shows page 01.
        switch (provider.getPosition() + 1) {
            case 2:
                title = R.string.tutorial_title_02;
                message = R.string.tutorial_message_02;
                image = R.drawable.img_tutorial_02;
                break;
            case 3:
                title = R.string.tutorial_title_03;
                message = R.string.tutorial_message_03;
                image = R.drawable.img_tutorial_03;
                break;
            case 4:
                title = R.string.tutorial_title_04;
                message = R.string.tutorial_message_04;
                image = R.drawable.img_tutorial_04;
                break;
        }

        tvTitle.setText(title);
        ivImage.setImageResource(image);
        tvMessage.setText(message);
    }
}
