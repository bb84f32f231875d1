/*
 * Board entry activity: it only builds the shared container layout and places the category
 * fragment there, with Up inherited from StarMonActivity.
 */
package com.cyleto.starmon.android.app.board;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;

/**
 * Hosts BoardCategoryFragment, the community's board categories, and passes it the launching
 * intent's extras.
 */
public class BoardActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        BoardCategoryFragment fragment = new BoardCategoryFragment();
        // getExtras() is null when the launching intent has no extras; the fragment then gets no
        // arguments.
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment);
    }
}
