/*
 * Serializes a batch of same-typed objects into one file, deleting any existing file first. The
 * list overload converts its list to an array and hands it to the array version. Null arguments
 * make both methods return without doing anything, and I/O errors are printed, not thrown.
 */
package com.dordero.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class WriteObjectsToFile<T> {

	public void onWriteObjects(String filePath, T[] objects) {
		if (filePath == null || objects == null) {

			return;
		}
		File file = new File(filePath);

		if (file.exists()) {
			file.delete();
		}

		try (FileOutputStream fileOut = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(
					fileOut)) {
			// Each element gets its own writeObject call in array order, so a reader must call
			// readObject once per element in the same order.
			for (T objet : objects) {

				out.writeObject(objet);

			}
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onWriteObjects(String filePath, ArrayList<T> objectList) {
		if (filePath == null || objectList == null) {

			return;
		}
		// toArray returns Object[], and the unchecked cast works because T[] erases to Object[] at
		// runtime.
		onWriteObjects(filePath, (T[]) objectList.toArray());
	}
}
