/*
 * Reads every account from AccountManager through the application context and keeps those whose
 * name matches the platform's e-mail pattern.
 */
package net.garleza.android.lib.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseApplication;

public class AccountUtil {

	/**
	 * The e-mail addresses among the device accounts' names, in AccountManager order. Empty when
	 * there are none, or none visible to the app (GET_ACCOUNTS).
	 */
	public static String[] getAccounts() {
		Account[] accounts = AccountManager.get(BaseApplication.getBaseApplicationContext()).getAccounts();
		List<String> emails = new ArrayList<String>();
		for (Account account : accounts) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				emails.add(account.name);
			}
		}
		// Names stay in order and duplicates are not removed, so one address under two account
		// types appears twice.
		return emails.toArray(new String[emails.size()]);
	}
}
