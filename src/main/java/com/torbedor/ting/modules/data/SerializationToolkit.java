package com.torbedor.ting.modules.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads objects that the old version stored with Java serialization.
 */
public class SerializationToolkit {
	public static <T> T readObject(Class<T> cls, String path) throws IOException, ClassNotFoundException {
		FileInputStream fileIn = new FileInputStream(path);
		try {
			ObjectInputStream in = new ObjectInputStream(fileIn);
			return cls.cast(in.readObject());
		} finally {
			fileIn.close();
		}
	}
}
