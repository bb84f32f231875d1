/*
 * Loads every message box from MessageBoxLog's DAO on a background AsyncTask. Back on the main
 * thread it replaces the contents of its list, notifies through onUpdate, and shows a centered
 * toast when nothing came back. The list object is created once and reused, and getList returns
 * that same instance.
 */
package com.cyleto.starmon.android.app.message;

import android.os.AsyncTask;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.db.MessageBoxLog;
import com.cyleto.starmon.android.model.MessageBox;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class MessageBoxProvider extends BaseDataProvider {

    /**
     * Same instance for the provider's lifetime; each fetch empties and refills it rather than
     * replacing it.
     */
    List<MessageBox> list;

    public MessageBoxProvider(BaseActionBarActivity activity) {
        super(activity);

        list = new ArrayList<>();
    }

    @Override
    public List<MessageBox> getList() {
        return list;
    }

    @Override
    public boolean onClear() {
        // Returns false and leaves the list untouched.
        return false;
    }

    @Override
    public void onFetch() {
        new AsyncTask<Void, Void, List<MessageBox>>(){

            @Override
            protected List<MessageBox> doInBackground(Void... params) {

                return MessageBoxLog.MessageBoxLogDAO.getAllMessageBoxes();
            }

            @Override
            protected void onPostExecute(List<MessageBox> messageBoxes) {
                super.onPostExecute(messageBoxes);

                // onPostExecute runs on the main thread, so the list shared with the adapter is
                // only changed there.
                list.clear();
                list.addAll(messageBoxes);
                onUpdate();

                if(list.size() == 0){
                    showToastCenter(R.string.no_message);
                }
            }
        }.execute();
    }
}
