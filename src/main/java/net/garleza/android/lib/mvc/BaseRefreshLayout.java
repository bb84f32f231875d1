package net.garleza.android.lib.mvc;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import net.garleza.android.lib.R;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

/**
 * Basic UI layout. BaseDataProvider provides the data.
 * It implements list item click listener, loading indicator.
 * 
 */
public class BaseRefreshLayout<T extends BaseDataProvider> extends SwipeRefreshLayout implements OnUpdateListener<T>
{
    /**
     * Plain view constructors: no activity is kept, so inflation falls back to getContext() and
     * the alert dialog and onCreateListView or onCreateGridView have no activity to use.
     */
    public BaseRefreshLayout(Context context)
    {
        super(context);
    }

    public BaseRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Keeps the activity, while the view itself is built on the application context; inflation and
     * dialogs go through the stored activity instead.
     */
    public BaseRefreshLayout(ActionBarActivity actionBarActivity)
    {
        super(actionBarActivity.getApplicationContext());
        this.actionBarActivity = actionBarActivity;
    }

    /**
     * A non-null container makes inflate(int) use its layout params without attaching to it.
     */
    public BaseRefreshLayout(ActionBarActivity actionBarActivity, ViewGroup container)
    {
        super(actionBarActivity.getApplicationContext());
        this.actionBarActivity = actionBarActivity;
        containter = container;
    }

    /*
     * Override this method to initialize the layout.
     */
    public void onCreate()
    {
    }

    /*
     * Override onCreate() instead if you need to create initialization code.
     */
    public final void onInit()
    {
        // Final, so every subclass starts up through onCreate().
        onCreate();
    }

    /*
     * Creates the adapter for the list and binds it to the list or grid view.
     */
    public final void onInit(List<?> list)
    {
        // A null list only logs: the previous adapter stays and nothing is rebound.
        if (list == null)
            Log.e("AbsLayout", "onInit(List), List is null.");
        else
        {
            // The adapter is stored even when no list or grid view exists yet; it is bound only if
            // a setContent...ListView or GridView call came first, and the list view wins if both
            // are set.
            adapter = createAdapter(list);
            if (listView != null || gridView != null)
            {
                if (listView != null)
                {
                    listView.setAdapter(adapter);
                    // The adapter is its own click listener and forwards to the listeners given to
                    // setOnItemClickListener and setOnItemLongClickListener.
                    listView.setOnItemClickListener(adapter);
                    listView.setOnItemLongClickListener(adapter);
                } else
                {
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(adapter);
                    gridView.setOnItemLongClickListener(adapter);
                }
            }
        }
    }

    /*
     * Control loading indicator.
     * Show results.
     */
    @Override
    public void onUpdate(T dataProvider)
    {
        // The refresh indicator stops on every update, even when no adapter has been created.
        this.setRefreshing(false);
        if (adapter != null)
        {
            // Identity check: the same instance is already current; otherwise its contents are
            // copied into the adapter's own list, which must therefore be mutable.
            if (adapter.getList() != dataProvider.getList())
                adapter.setNewList(dataProvider.getList());
            adapter.notifyDataSetChanged();
        }
    }

    protected BaseListAdapter createAdapter(List<?> list)
    {
        return new BaseListAdapter(list);
    }

    public BaseListAdapter getAdapter()
    {
        return adapter;
    }

    /**
     * setOnRefreshListener reads exactly four entries, so an override must return at least four.
     */
    public int[] getColorSchemeResource()
    {
        return new int[] { R.color.lust, R.color.dull_lime, R.color.gold, R.color.lapis_lazuli };
    }

    public View getGridHeaderView(int position, View contentView, ViewGroup parent)
    {
        return contentView;
    }

    /*
     * Return the grid view.
     */
    public GridView getGridView()
    {
        return gridView;
    }

    /*
     * Override this method to provide the item view
     * for each position of the list or grid.
     */
    public View getItemView(int position, View contentView)
    {
        // Returns the recycled view, which is null for a fresh row, so subclasses override this to
        // supply item views.
        return contentView;
    }

    public View getLayout()
    {
        return layout;
    }

    public ListView getListView()
    {
        return listView;
    }

    /*
     * Returns the activity hosting this layout.
     */
    public ActionBarActivity getParentActivity()
    {
        return actionBarActivity;
    }

    protected View inflate(int resource)
    {
        // With a container, the layout takes the container's params but is not attached to it.
        if (containter != null)
            return inflate(resource, containter);

        // Prefers the activity so its theme applies; with the activity constructors getContext()
        // is the application context.
        return View.inflate(actionBarActivity != null ? actionBarActivity : getContext(), resource, null);
    }

    protected View inflate(int resource, ViewGroup viewGroup)
    {
        return getInflater().inflate(resource, viewGroup, false);
    }

    protected View inflateItemView()
    {
        return View.inflate(actionBarActivity != null ? actionBarActivity : getContext(), itemLayoutId, null);
    }

    protected View inflateItemView(int layoutResource)
    {
        return View.inflate(actionBarActivity != null ? actionBarActivity : getContext(), layoutResource, null);
    }

    protected GridView onCreateGridView()
    {
        // Needs actionBarActivity, so only layouts built with an activity constructor can create a
        // grid view.
        GridView gridView = new GridView(actionBarActivity);
        gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        return gridView;
    }

    protected ListView onCreateListView()
    {
        // Needs actionBarActivity, so only layouts built with an activity constructor can create a
        // list view.
        ListView listView = new ListView(actionBarActivity);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);// no cache hint when scrolling items
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return listView;
    }

    /*
     * Completes set layout of GridView.
     */
    public void setContentGridView(int layoutItemId)
    {
        gridView = onCreateGridView();
        itemLayoutId = layoutItemId;
        // Any previous content is removed, so only one content view is shown at a time.
        if (this.getChildCount() > 0)
            this.removeAllViews();
        this.addView(gridView);
    }

    /*
     * Completes set layout of ListView.
     */
    public void setContentListView(int layoutItemId)
    {
        listView = onCreateListView();
        itemLayoutId = layoutItemId;
        if (this.getChildCount() > 0)
            this.removeAllViews();
        this.addView(listView);
    }

    /*
     * Inflates the layout and adds it to this view.
     */
    public void setContentView(int layoutId)
    {
        // Unlike the other setters, this adds without removing existing children.
        layout = inflate(layoutId);
        this.addView(layout);
    }

    /*
     * Inflates the layout and replaces the current content with it.
     */
    public void setContentView(int layoutId, ViewGroup viewGroup)
    {
        layout = inflate(layoutId, viewGroup);
        if (this.getChildCount() > 0)
            this.removeAllViews();
        this.addView(layout);
    }

    /**
     * Builds the grid view into the view with id viewId inside the new layout. If that view is
     * missing or not a LinearLayout, RelativeLayout or FrameLayout, the grid is stored but never
     * shown.
     */
    public void setContentViewWithGridView(int layoutId, int layoutItemId, int viewId)
    {
        layout = inflate(layoutId);
        gridView = onCreateGridView();
        itemLayoutId = layoutItemId;
        if (this.getChildCount() > 0)
            this.removeAllViews();
        attachView(layout, gridView, viewId);
        this.addView(layout);
    }

    /*
     * A convenient method to set layout of ListView.
     */
    public void setContentViewWithListView(int layoutId, int layoutItemId, int viewId)
    {
        layout = inflate(layoutId);
        listView = onCreateListView();
        itemLayoutId = layoutItemId;
        if (this.getChildCount() > 0)
            this.removeAllViews();
        attachView(layout, listView, viewId);
        this.addView(layout);
    }

    /**
     * Register a callback to be invoked when an item in listView is clicked.
     * 
     * @param onItemClickListener Item click listener callback.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Register a callback to be invoked when an item in listView
     * has been clicked and held.
     * 
     * @param onItemLongClickListener Item long click listener callback.
     */
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener)
    {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener)
    {
        super.setOnRefreshListener(listener);
        // Colors are applied only when a listener is set; a null listener leaves them as they
        // were.
        if (listener != null)
        {
            int[] colorResources = getColorSchemeResource();
            setColorSchemeResources(colorResources[0], colorResources[1], colorResources[2], colorResources[3]);
        }
    }

    /**
     * This method makes simple use of extending a class dialog alerter.
     * 
     * @param resId Message string id.
     */
    public void showAlert(int resId)
    {
        showAlert(BaseApplication.getBaseApplicationContext().getText(resId));
    }

    /**
     * This method makes simple use of extending a class dialog alerter.
     * 
     * @param message Message to be displayed in the dialog.
     */
    public void showAlert(CharSequence message)
    {
        String packageName = BaseApplication.getBaseApplicationContext().getPackageName();
        // The title is looked up by the name "app_name" in the app's own package; the id is 0 if
        // no such string exists.
        int resource = BaseApplication.getBaseApplicationContext().getResources().getIdentifier("app_name", "string", packageName);
        // Any exception from building or showing the dialog is logged, not thrown.
        try
        {
            new AlertDialog.Builder(getParentActivity()).setTitle(resource)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        } catch (Exception e)
        {
            Logger.e(e);
        }
    }

    /**
     * This method makes simple use of extending a class alert toast.
     * 
     * @param resId Message string id.
     */
    public void showToast(int resId)
    {
        Toast.makeText(BaseApplication.getBaseApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * This method makes simple use of extending a class alert toast.
     * 
     * @param message Message to be displayed in the Toast.
     */
    public void showToast(CharSequence message)
    {
        Toast.makeText(BaseApplication.getBaseApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public String toThousandString(int number)
    {
        // Locale.US groups with commas whatever the device locale, e.g. 1234567 gives "1,234,567".
        return NumberFormat.getInstance(Locale.US).format(number);
    }

    public String toThousandString(long number)
    {
        return NumberFormat.getInstance(Locale.US).format(number);
    }

    /**
     * Formats a string resource with the given arguments and parses it as html.
     * 
     * @param resId Message string id.
     */
    public CharSequence translateString(int resId, Object... args)
    {
        // Arguments are formatted in before HTML parsing, so markup inside them is parsed too.
        return Html.fromHtml(String.format(BaseApplication.getBaseApplicationContext().getString(resId), args));
    }

    /**
     * Returns true only when the target exists and is one of the three layout types; its old
     * children are removed first.
     */
    private boolean attachView(View container, View view, int parentId)
    {
        boolean isAttached = false;
        View parent = container.findViewById(parentId);
        if (parent != null)
        {
            if (parent instanceof LinearLayout)
            {
                ((LinearLayout) parent).removeAllViews();
                ((LinearLayout) parent).addView(view);
                isAttached = true;
            } else if (parent instanceof RelativeLayout)
            {
                ((RelativeLayout) parent).removeAllViews();
                ((RelativeLayout) parent).addView(view);
                isAttached = true;
            } else if (parent instanceof FrameLayout)
            {
                ((FrameLayout) parent).removeAllViews();
                ((FrameLayout) parent).addView(view);
                isAttached = true;
            }
        }
        return isAttached;
    }

    private LayoutInflater getInflater()
    {
        // Created once and cached; the context chosen on the first call is kept.
        if (inflater == null)
        {
            if (actionBarActivity != null)
                inflater = (LayoutInflater) actionBarActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            else
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        return inflater;
    }

    /*
     * Basic adapter for list views.
     * Containing the list of data.
     * If callback methods have been registered, it can launch the event.
     */
    public class BaseListAdapter<T2> extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
    {
        protected List<T2> list;

        public BaseListAdapter(List<T2> list)
        {
            this.list = list;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public T2 getItem(int i)
        {
            return list.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The id is the position, so ids change when items move.
            return i;
        }

        public List<T2> getList()
        {
            return list;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            return getItemView(position, view);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
        {
            if (onItemClickListener == null)
                Log.e("BaseListAdapter", "onItemClickListener is not set.");
            else
                onItemClickListener.onItemClick(adapterView, view, position, l);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l)
        {
            if (onItemLongClickListener == null)
            {
                Log.e("BaseListAdapter", "onItemLongClickListener is not set.");
                // False means not consumed, so a normal click may still follow.
                return false;
            }
            return onItemLongClickListener.onItemLongClick(adapterView, view, position, l);
        }

        /**
         * Keeps the same list instance. Passing that same instance would empty it at clear(),
         * which onUpdate avoids with its identity check.
         */
        public void setNewList(List<T2> list)
        {
            this.list.clear();
            this.list.addAll(list);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    private LayoutInflater inflater;
    private ActionBarActivity actionBarActivity;
    private ViewGroup containter;

    private BaseListAdapter adapter;
    private View layout;
    private ListView listView;
    private GridView gridView;
    private int itemLayoutId;
}
