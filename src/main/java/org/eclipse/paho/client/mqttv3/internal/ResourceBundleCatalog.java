/*
 * Supplies MQTT client messages from a resource bundle, keyed by the decimal form of an integer
 * message number. A static block rebuilds two lookup strings before any instance exists: the first
 * names the bundle each new catalog loads, the second is the text returned when a lookup fails.
 */
package org.eclipse.paho.client.mqttv3.internal;

import java.util.ResourceBundle;

public class ResourceBundleCatalog extends MessageCatalog {
  private static final String[] z;
  private ResourceBundle bundle = ResourceBundle.getBundle(ResourceBundleCatalog.z[0]);
  
  // Decodes the lookup strings with a rotating five-value XOR key.
  static {
    String[] strings = new String[2];
    String data = "";
    // Starting at -1 sends the first pass to the default branch, which stores slot 0 and switches
    // to slot 1; the second pass takes case 0, stores slot 1 and publishes the array as z.
    int decodeType = -1;
    String[] lookupStrings = strings;
    int decodeIndex = 0;
    outer:
    while (true) {
      char[] chars = data.toCharArray();
      int charslen = chars.length;
      int charEntry;
      int skipDecode;
      if (charslen <= 1) {
        charEntry = 0;
        skipDecode = 0;
      } else {
        charEntry = 0;
        skipDecode = 1;
      }
      while (true) {
        if (skipDecode == 0) {
          int j = charEntry;
          char[] data2 = chars;
          while (true) {
            char entry = data2[charEntry];
            int k;
            // The key depends only on the character's index mod 5; for example index 7 gives 7 % 5
            // = 2 and so 39.
            switch (j % 5) {
              case 0:
                k = 57;
                break;
              case 1:
                k = 9;
                break;
              case 2:
                k = 39;
                break;
              case 3:
                k = 123;
                break;
              default:
                k = 126;
                break;
            }
            data2[charEntry] = (char)(k ^ entry);
            charEntry = j + 1;
            if (charslen != 0) {
              break;
            }
            data2 = chars;
            j = charEntry;
            charEntry = charslen;
          }
          skipDecode = 1;
          continue;
        }
        if (charslen <= charEntry) {
          String decoded = new String(chars).intern();
          switch (decodeType) {
            case 0:
              strings[decodeIndex] = decoded;
              z = lookupStrings;
              break outer;
            default:
              strings[decodeIndex] = decoded;
              data = "";
              decodeIndex = 1;
              strings = lookupStrings;
              decodeType = 0;
              continue outer;
          }
        }
        skipDecode = 0;
      }
    }
  }
  
  @Override
  protected String getLocalizedMessage(int key) {
    try {
      // Any failure, such as a missing key, falls back to the second decoded string rather than
      // propagating.
      return this.bundle.getString(Integer.toString(key));
    } catch (Exception e) {
      return z[1];
    } 
  }
}
