/*
 * Lets the user pick an item from a grid, confirm it in a dialog and use it on the monster through
 * the provider. On success the cached amount of that item drops by one, the list is fetched again,
 * the listener gets the updated monster and the activity goes back. The store button opens
 * ShopActivity for a result, and an OK result for REQUEST_ITEM fetches the list again. onComplete
 * calls the listener without a null check, so setOnMonsterItemLisetener has to be called before an
 * item is used.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.UserItem;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.response.UserMonsterUpdateResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.Iterator;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseController;

public class MonsterItemFragment
    extends BaseController<MonsterItemlProvider, MonsterItemlView>
    implements AdapterView.OnItemClickListener, MonsterItemlView.OnMonsterItemViewListener {

  /**
   * Receives the monster returned by the server after an item is used.
   */
  public interface OnMonsterDetailDrawerLisetener {
    public void onMonsterUpdate(UserMonster userMonster);
  }

  OnMonsterDetailDrawerLisetener onMonsterItemLisetener;

  /**
   * The request runs through the provider, and only onComplete changes the cache, the list and the
   * listener.
   */
  final void useItem(final UserItem item) {

    getProvider()
        .useItem(
            new ResponseHandler<UserMonsterUpdateResponse>(getActionBarActivity()) {

              @Override
              protected void onComplete(UserMonsterUpdateResponse responseData) {
                UserMonster userMonster = responseData.getUserMonster();
                UserMonsterLog monsterLog = new UserMonsterLog();

                TrackingDelegator.sendEventUseItem(item);

                //아이템 개수 줄이기
                boolean foundCachedItem = false;

                // Every cached entry with the same item id loses one unit, and an entry reaching 0
                // is removed through the iterator, which avoids ConcurrentModificationException.
                // For example, amount 3 becomes 2 and stays, while amount 1 becomes 0 and is
                // removed.
                Iterator<UserItem> iterator = MonsterItemlProvider.cachedItems.iterator();
                while (iterator.hasNext()) {
                  UserItem cachedUserItem = iterator.next();
                  if (cachedUserItem.getItemId().equals(item.getItemId())) {
                    foundCachedItem = true;
                    cachedUserItem.setAmount(cachedUserItem.getAmount() - 1);
                    if (cachedUserItem.getAmount() == 0) {
                      iterator.remove();
                    }
                  }
                }

                // With no id match, remove uses the item's equals and does nothing when nothing
                // matches.
                if(!foundCachedItem){
                  MonsterItemlProvider.cachedItems.remove(item);
                }

                // The fetch follows the cache change so the list shows the new amounts, and the
                // listener is told before the back press leaves this screen.
                MonsterItemFragment.this.getProvider().onFetch();

                onMonsterItemLisetener.onMonsterUpdate(userMonster);

                MonsterItemFragment.this.getActivity()
                    .onBackPressed();

              }

            },
            item);
  }

  @Override
  public String getFragmentTag() {
    // The tag is the localized "item" string.
    return BaseApplication.getBaseApplicationContext().getString(R.string.item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super
        .onActivityResult(requestCode, resultCode, data);
    // Only an OK result for REQUEST_ITEM fetches the list again; other codes are ignored.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {

        case ShopActivity.REQUEST_ITEM:
          getProvider()
              .onFetch();
          break;
      }
    }

  }

  @Override
  public void onClickStore() {
    Bundle bundle = new Bundle();
    // The same request code goes into the bundle for the shop to read and is the result code that
    // brings the result back here.
    bundle.putInt(StringKeySet.request_code, ShopActivity.REQUEST_ITEM);
    getDelegator()
        .getIntentUtil(this)
        .targetActivity(ShopActivity.class)
        .bundle(bundle)
        .requestCode(ShopActivity.REQUEST_ITEM)
        .show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super
        .onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  protected MonsterItemlView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return new MonsterItemlView(getActionBarActivity(), container);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    super
        .onCreateOptionsMenu(menu, inflater);
    // Removes every entry already in the menu, so this screen shows no options.
    menu.clear();
  }

  @Override
  protected MonsterItemlProvider onCreateProvider() {
    return new MonsterItemlProvider(getActionBarActivity());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The positive button calls useItem with this item, while cancel only closes the dialog.
    final UserItem item = (UserItem) parent.getItemAtPosition(position);
    new AlertDialog.Builder(getActivity())
        .setTitle(item.getItemName())
        .setMessage(item.getItemMessage())
        .setPositiveButton(R.string.use, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            useItem(item);
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super
        .onViewCreated(view, savedInstanceState);
    // The layout sends grid item taps and its store tap to this fragment.
    getLayout()
        .setOnItemClickListener(this);
    getLayout()
        .setOnMonsterItemViewListener(this);
  }

  public void setOnMonsterItemLisetener(OnMonsterDetailDrawerLisetener onMonsterItemLisetener) {
    this.onMonsterItemLisetener =
        onMonsterItemLisetener;
  }

}
