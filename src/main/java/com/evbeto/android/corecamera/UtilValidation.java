/*
 * Reports whether any account on the device has an email-shaped name that matches an entry in a
 * fixed list, ignoring case. Util.isLite uses a match to treat a lite-named package as not lite.
 */
package com.evbeto.android.corecamera;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

public class UtilValidation {
	/**
	 * Entries are compared case-insensitively, and their order does not matter. An empty array
	 * would make val always return false.
	 */
	private static String[] knownAccounts = new String[] {
		"member01@mail.example",
		"member02@mail.example",
		"member03@mail.example",
		"member04@mail.example",
		"member05@mail.example",
		"member06@mail.example",
		"member07@mail.example",
		"member08@mail.example",
		"member09@mail.example",
		"member10@mail.example",
		"member11@mail.example",
		"member12@mail.example",
		"member13@mail.example",
		"member14@mail.example",
		"member15@mail.example",
		"member16@mail.example",
		"member17@mail.example",
		"member18@mail.example",
		"member19@mail.example",
		"member20@mail.example",
		"member21@mail.example",
		"member22@mail.example",
		"member23@mail.example",
		"member24@mail.example",
		"member25@mail.example",
		"member26@mail.example",
		"member27@mail.example",
		"member28@mail.example",
		"member29@mail.example",
		"member30@mail.example",
		"member31@mail.example",
		"member32@mail.example",
		"member33@mail.example",
		"member34@mail.example",
		"member35@mail.example",
		"member36@mail.example",
		"member37@vendor.example",
		"member38@mail.example",
		"member39@mail.example",
		"member40@mail.example",
		"member41@mail.example",
		"member42@example",
		"member43@mail.example",
		"member44@mail.example",
		"member45@mail.example",
		"member46@mail.example",
		"member47@mail.example",
		
	};
	/**
	 * Returns as soon as one listed address matches.
	 */
	public static boolean val(Context context) {
		for (int i = 0 ; i < knownAccounts.length ; i++) 
			if (checkUserAccount(context, knownAccounts[i])) return true;
		return false;
	}
	/**
	 * The accounts are queried on every call, so val re-reads them once per list entry. Names that
	 * are not email-shaped are skipped. The loop does not break, but once result becomes true it
	 * stays true.
	 */
	public static boolean checkUserAccount(Context context, String account) {
		boolean result = false;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();	
		for (Account ac : accounts) {
			String possibleEmail = ac.name;
			if (emailPattern.matcher(possibleEmail).matches()) {
				if (possibleEmail.equalsIgnoreCase(account)) {
					result = true;
				}
			}
		}
		return result;
	}
}
