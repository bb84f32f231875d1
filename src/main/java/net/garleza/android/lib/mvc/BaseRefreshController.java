/*
 * Follows the same fragment lifecycle as BaseController, with pull-to-refresh added. onViewCreated
 * also registers this fragment as the layout's refresh listener. A refresh gesture calls the
 * provider's onRefresh, which clears and fetches again. New data then reaches the layout through
 * the provider's onUpdate and this controller's onUpdate.
 */
package net.garleza.android.lib.mvc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseFragment;

public abstract class BaseRefreshController<M extends BaseDataProvider, V extends
        BaseRefreshLayout<M>> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnProviderListener<M> {

    protected V layout;
    protected M provider;

    @Override
    public BaseActionBarActivity getActionBarActivity() {
        return (BaseActionBarActivity) getActivity();
    }

    public V getLayout() {
        return layout;
    }

    public M getProvider() {
        return provider;
    }

    @Override
    public void initialize(M dataProvider) {
        layout.onInit();
        layout.onInit(dataProvider.getList());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onProcessArguments(getArguments());
        super.onCreate(savedInstanceState);

        provider = onCreateProvider();
    }

    protected abstract V onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState);

    protected abstract M onCreateProvider();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        layout = onCreateLayout(inflater, container, savedInstanceState);
        return layout;
    }

    protected void onProcessArguments(Bundle args) {
    }

    @Override
    public void onRefresh() {
        // Delegates to the provider, which runs onClear and then onFetch; the layout changes only
        // when the provider later calls onUpdate.
        provider.onRefresh();
    }

    @Override
    public void onUpdate(M dataProvider) {
        layout.onUpdate(dataProvider);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wiring order: first the refresh listener, then the subscription, which initializes the
        // adapter, then the first fetch.
        layout.setOnRefreshListener(this);
        provider.addListener(this);
        provider.onFetch();
    }
}
