/*
 * Keeps an ordered list of keyboard packs with lookup by numeric or in-app id. It also collects
 * the distinct, converted purchase ids of available paid packs.
 */
package com.veldaro.object;

import com.veldaro.helper.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyboardPacks implements Serializable {

	private ArrayList<KeyboardPack> packs = new ArrayList<KeyboardPack>();
	private int totalPacks;

	/**
	 * Returns the live list, so changes made through it alter this object.
	 */
	public List<KeyboardPack> getPacks() {
		return packs;
	}

	public void setPacks(ArrayList<KeyboardPack> pPacks) {
		this.packs = pPacks;
	}

	/**
	 * The count is taken from the list each time it is called.
	 */
	public int getTotalPacks() {
		return packs.size();
	}

	public void addPack(KeyboardPack pack) {
		this.packs.add(pack);
	}

	public void addAllPack(KeyboardPacks pPacks) {
		this.packs.addAll(pPacks.packs);
	}

	/**
	 * The index must lie from 0 to the list size, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void insertPack(int i, KeyboardPack pack) {
		packs.add(i, pack);
	}

	/**
	 * Both lookups return the first matching pack in list order, or null if none matches.
	 */
	public KeyboardPack getPack(int pPackId) {
		for (KeyboardPack item : packs) {
			if (item.getPackId() == pPackId)
				return item;
		}
		return null;
	}

	public KeyboardPack getPack(String pPackInappId) {
		for (KeyboardPack item : packs) {
			if (item.getPackInappId().equals(pPackInappId))
				return item;
		}
		return null;
	}

	/**
	 * Returns list of available purchase pack inapp ids (excluding free, limited date and limited time packs)
	 */
	public List<String> getAllPurchasePackInAppID() {
		List<String> newList = new ArrayList<String>();
		for(KeyboardPack item : packs) {
			if (
					item.isFreePack() ||
					item.isLimitDatePack() ||
					item.isLimitTimePack() ||
					!item.isAvailable()
			)
				continue;
            String inAppID = Helper.convertInAppIdToMatchModel(item.getPurchasePackInAppId());

			// The contains check removes duplicates and keeps first-seen order. Two packs whose
			// ids convert to the same value add one entry.
			if (!newList.contains(inAppID))
				newList.add(inAppID);
		}
		return newList;
	}
}
