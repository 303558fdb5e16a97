/*
 * Makes AssetManager.list return only the direct entries of a folder. Robolectric's listing of
 * every nested file is cut to each path's first segment, and a LinkedHashSet drops repeats while
 * keeping first-seen order.
 */
package com.bhc.mapper;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/** Host fix: Robolectric's AssetManager.list gives every file below the folder, a phone its entries. */
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) {
			return null;
		}
		// For example "fonts/a.ttf" and "fonts/b.ttf" both become "fonts", which the set keeps
		// once.
		Set<String> entries = new LinkedHashSet<>();
		for (String name : all) {
			entries.add(name.split("/")[0]);
		}
		return entries.toArray(new String[0]);
	}
}
