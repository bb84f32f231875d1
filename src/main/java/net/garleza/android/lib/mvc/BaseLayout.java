/*
 * View base that a controller returns as its fragment view. It holds the inflated content and,
 * optionally, a list or grid view with an adapter built from the provider's list. A subclass's
 * onCreate, reached through onInit(), calls one of the setContent methods to build the views.
 * onInit(List) then creates the adapter and wires it to whichever list or grid view exists, and
 * onUpdate refreshes it. The inner adapter asks the layout for item views through getItemView and
 * forwards item clicks to the listeners set on the layout.
 */
package net.garleza.android.lib.mvc;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

public class BaseLayout<T extends BaseDataProvider> extends RelativeLayout implements
        OnUpdateListener<T> {
    private BaseActionBarActivity baseActionBarActivity;
    /**
     * Null until onInit(List) receives a non-null list; onUpdate does nothing while it is null.
     */
    private BaseListAdapter adapter;
    private GridView gridView;
    private LayoutInflater inflater;
    /**
     * Item layout resource recorded by setContentListView, setContentGridView and their
     * setContentViewWith variants, and read by inflateItemView().
     */
    private int itemLayoutId;
    private View layout;
    private ListView listView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Optional parent used only to supply layout parameters when inflating; this class never
     * attaches the content to it.
     */
    private ViewGroup containter;

    
    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLayout(Context context) {
        super(context);
    }

    /**
     * The view itself is built on the application context, while the activity is kept for
     * inflation, dialogs and list or grid creation.
     */
    public BaseLayout(BaseActionBarActivity baseActionBarActivity) {
        super(baseActionBarActivity.getApplicationContext());
        this.baseActionBarActivity = baseActionBarActivity;
    }

    public BaseLayout(BaseActionBarActivity baseActionBarActivity, ViewGroup containter) {
        super(baseActionBarActivity.getApplicationContext());
        this.baseActionBarActivity = baseActionBarActivity;
        this.containter = containter;
    }

    /**
     * Finds the view with the given id inside parentView; if it is a LinearLayout, RelativeLayout
     * or FrameLayout, all its children are replaced with childView. Returns false, attaching
     * nothing, when the id is not found or names another view type. Callers ignore the result.
     */
    private boolean attachView(View parentView, View childView, int parentViewLayoutId) {
        boolean result = false;
        View layoutView = parentView.findViewById(parentViewLayoutId);
        if (layoutView != null) {
            if (layoutView instanceof LinearLayout) {
                ((LinearLayout) layoutView).removeAllViews();
                ((LinearLayout) layoutView).addView(childView);
                result = true;
            } else if (layoutView instanceof RelativeLayout) {
                ((RelativeLayout) layoutView).removeAllViews();
                ((RelativeLayout) layoutView).addView(childView);
                result = true;
            } else if (layoutView instanceof FrameLayout) {
                ((FrameLayout) layoutView).removeAllViews();
                ((FrameLayout) layoutView).addView(childView);
                result = true;
            }
        }
        return result;
    }

    protected BaseListAdapter createAdapter(List<?> list) {
        return new BaseListAdapter(list);
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    public View getGridHeaderView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public GridView getGridView() {
        return gridView;
    }

    protected LayoutInflater getInflater() {
        // Created once and reused; the activity's inflater is preferred over the one from the
        // view's own context.
        if (inflater == null) {
            if (baseActionBarActivity != null) {
                inflater = (LayoutInflater) baseActionBarActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } else {
                inflater = (LayoutInflater) this.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }
        return inflater;
    }

    /**
     * Called by the adapter for every row. The default passes the recycled view back unchanged, so
     * row content comes from subclasses that override it.
     */
    public View getItemView(int position, View convertView) {
        return convertView;
    }

    public View getLayout() {
        return layout;
    }

    public ListView getListView() {
        return listView;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public BaseActionBarActivity getParentActivity() {
        return baseActionBarActivity;
    }

    public String getString(int resId) {
        return BaseApplication.getBaseApplicationContext().getString(resId);
    }

    protected View inflate(int resource) {
        // With a container, the new view takes its layout params from it but is not attached.
        // Otherwise it is inflated with no parent, preferring the activity as the context.
        return containter != null ? inflate(resource, containter) : View.inflate(
                baseActionBarActivity != null ? baseActionBarActivity : this.getContext(), resource,
                null);
    }

    protected View inflate(int resource, ViewGroup root) {
        return getInflater().inflate(resource, root, false);
    }

    protected View inflateItemView() {
        // Uses itemLayoutId, so it depends on an earlier setContentListView, setContentGridView or
        // setContentViewWith call.
        return View.inflate(baseActionBarActivity != null ? baseActionBarActivity : this.getContext(),
                itemLayoutId, null);
    }

    protected View inflateItemView(int resource) {
        return View.inflate(
                baseActionBarActivity != null ? baseActionBarActivity : this.getContext(), resource,
                null);
    }

    public void onCreate() {
    }

    protected GridView onCreateGridView() {
        // Built on the stored activity and sized MATCH_PARENT; the transparent selector and cache
        // colour hint remove the default highlight and scroll background.
        GridView ret = new GridView(baseActionBarActivity);
        ret.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        ret.setCacheColorHint(Color.TRANSPARENT);
        ret.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return ret;
    }

    protected ListView onCreateListView() {
        ListView ret = new ListView(baseActionBarActivity);
        ret.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        ret.setCacheColorHint(Color.TRANSPARENT);
        ret.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return ret;
    }

    public final void onInit() {
        // Final so the order stays fixed: the controller calls this before onInit(List), so views
        // made in onCreate exist when the adapter is wired.
        onCreate();
    }

    public final void onInit(List<?> list) {
        // A null list leaves the adapter field unchanged and wires nothing.
        if (list == null) {
            Log.e("AbsLayout", "onInit(List), List is null.");
            return;
        }
        adapter = createAdapter(list);
        // The list view takes precedence when both exist; the adapter itself receives item clicks
        // and relays them to the layout's listeners.
        if (listView != null || gridView != null) {
            if (listView != null) {
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(adapter);
                listView.setOnItemLongClickListener(adapter);
            } else {
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(adapter);
                gridView.setOnItemLongClickListener(adapter);
            }
        }
    }

    @Override
    public void onUpdate(T dataProvider) {
        if (adapter != null) {
            // Lists are compared by reference. When the provider returns a different list object,
            // its items are copied into the adapter's own list, which stays the object first
            // passed to onInit(List). When it is the same object, only a redraw is needed.
            if (adapter.getList() != dataProvider.getList()) {
                adapter.setNewList(dataProvider.getList());
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void setContentGridView(int resGridView) {
        gridView = onCreateGridView();
        itemLayoutId = resGridView;

        // Any earlier content, including a previous list or grid, is dropped before the new view
        // is added.
        if (getChildCount() > 0)
            removeAllViews();

        addView(gridView);
    }

    public void setContentListView(int resListView) {
        listView = onCreateListView();
        itemLayoutId = resListView;

        if (getChildCount() > 0)
            removeAllViews();

        addView(listView);
    }

    public void setContentView(int layoutId) {
        layout = inflate(layoutId);

        // Unlike the other setters, this one keeps existing children, so repeated calls stack
        // views inside this RelativeLayout.
        addView(layout);
    }

    public void setContentView(int layoutId, ViewGroup containter) {
        layout = inflate(layoutId, containter);

        if (getChildCount() > 0)
            removeAllViews();

        addView(layout);
    }

    public void setContentViewWithGridView(int layoutId, int resGridView, int resLayoutGridView) {
        layout = inflate(layoutId);
        gridView = onCreateGridView();
        itemLayoutId = resGridView;

        if (getChildCount() > 0)
            removeAllViews();

        // The grid goes into the view with id resLayoutGridView inside the inflated layout, not
        // directly into this view.
        attachView(layout, gridView, resLayoutGridView);

        addView(layout);
    }

    public void setContentViewWithListView(int layoutId, int resListView, int resLayoutList) {
        layout = inflate(layoutId);
        listView = onCreateListView();
        itemLayoutId = resListView;

        if (getChildCount() > 0) {
            removeAllViews();
        }
        // As in the grid case, the list replaces the children of the view with id resLayoutList
        // inside the inflated layout.
        attachView(layout, listView, resLayoutList);

        addView(layout);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Read only when an item is clicked, so it can be set before or after the adapter exists.
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void showAlert(int resId) {
        showAlert(BaseApplication.getBaseApplicationContext().getText(resId));
    }

    public void showAlert(CharSequence msg) {
        String packageName = BaseApplication.getBaseApplicationContext().getPackageName();
        int stringId = BaseApplication.getBaseApplicationContext().getResources()
                .getIdentifier("app_name", "string", packageName);
        try {
            new AlertDialog.Builder(getParentActivity())
                    .setTitle(stringId)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void showToast(int msgResourceId) {
        Toast.makeText(BaseApplication.getBaseApplicationContext(), msgResourceId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(CharSequence msg) {
        Toast.makeText(BaseApplication.getBaseApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public String toThousandString(int amount) {
        return NumberFormat.getInstance(Locale.US).format(amount);
    }

    public String toThousandString(long amount) {
        return NumberFormat.getInstance(Locale.US).format(amount);
    }

    public CharSequence translateString(int resId, Object... args) {
        return Html.fromHtml(String.format(BaseApplication.getBaseApplicationContext().getString(resId), args));
    }

    /**
     * An inner class, so it can call getItemView and reach the layout's click listeners; its T is
     * its own item type, separate from the layout's provider type.
     */
    public class BaseListAdapter<T> extends BaseAdapter implements OnItemClickListener,
            OnItemLongClickListener {
        protected List<T> list;

        public BaseListAdapter(List<T> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public T getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an item's id changes when items before it are added or
            // removed.
            return position;
        }

        public List<T> getList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (onItemClickListener == null) {
                Log.e("BaseListAdapter", "onItemClickListener is not set.");
                return;
            }
            onItemClickListener.onItemClick(parent, view, position, id);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (onItemLongClickListener == null) {
                Log.e("BaseListAdapter", "onItemLongClickListener is not set.");
                // Returning false reports the long press as not handled.
                return false;
            }
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        }

        public void setNewList(List<T> newList) {
            // Refills the existing list object in place rather than replacing it, so any other
            // holder of that list sees the change.
            list.clear();
            list.addAll(newList);
        }
    }
}
