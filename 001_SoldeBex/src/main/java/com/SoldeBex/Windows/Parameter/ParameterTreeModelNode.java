/*
 * A Swing tree node holding one parameter as a string, typed by DataType and kept in step with a
 * ParameterTree store under the node's key. Each constructor fills the fields and then calls
 * initializeFromParameterTree. That method loads the stored value and activation flag, or seeds
 * the store with the constructor's values when they are absent. The UI then reads and changes the
 * value, default, activation, help and error text through the accessors, and writeToParameterTree
 * parses the edited string back into the matching typed slot of the store.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ParameterTreeModelNode extends DefaultMutableTreeNode {

  /**
   * Constructor for nodes without an option list; help, error and deactivated text come from fixed
   * entries of stringTable.
   */
  public ParameterTreeModelNode(ParameterTree pTree, ParameterTreeModelNodeType pType, String pKey, String pLabel, DataType pDataType,
      boolean pIsReadOnly, boolean pIsActivated, String pStringValue) {
    help = stringTable[3];
    error = stringTable[6];
    deactivatedText = stringTable[7];
    type = pType;
    label = pLabel;
    key = pKey;
    dataType = pDataType;
    readOnly = pIsReadOnly;
    stringValue = pStringValue;
    // defaultValue is captured before initializeFromParameterTree runs, so it keeps the passed
    // value even when the store later replaces stringValue.
    defaultValue = stringValue;
    options = null;
    activated = pIsActivated;
    initializeFromParameterTree(pTree);
  }

  /**
   * Variant that carries a list of allowed option strings; it takes its help, error and
   * deactivated text from different table entries than the other two constructors.
   */
  public ParameterTreeModelNode(ParameterTree pTree, ParameterTreeModelNodeType pType, String pKey, String pLabel, DataType pDataType,
      boolean pIsReadOnly, boolean pIsActivated, List<String> pOptions, String pStringValue) {
    help = stringTable[4];
    error = stringTable[5];
    deactivatedText = stringTable[0];
    type = pType;
    label = pLabel;
    key = pKey;
    dataType = pDataType;
    readOnly = pIsReadOnly;
    stringValue = pStringValue;
    defaultValue = stringValue;
    options = pOptions;
    activated = pIsActivated;
    initializeFromParameterTree(pTree);
  }

  /**
   * Variant with caller-supplied deactivatedText, which writeToParameterTree later compares
   * against the current value.
   */
  public ParameterTreeModelNode(ParameterTree pTree, ParameterTreeModelNodeType pType, String pKey, String pLabel, DataType pDataType,
      boolean pIsReadOnly, boolean pIsActivated, String pStringValue, String pDeactivatedText) {
    help = stringTable[3];
    error = stringTable[6];
    type = pType;
    label = pLabel;
    key = pKey;
    dataType = pDataType;
    readOnly = pIsReadOnly;
    stringValue = pStringValue;
    defaultValue = stringValue;
    options = null;
    activated = pIsActivated;
    deactivatedText = pDeactivatedText;
    initializeFromParameterTree(pTree);
  }

  /**
   * For the activation flag, and for the value slot matching dataType, an existing store entry
   * overwrites the field; otherwise the field is written into the store. Any other data type syncs
   * only the flag. A failure, such as Integer.parseInt on "abc" when the key is missing, is passed
   * to ExceptionMonitor and skips the remaining steps, so the flag may be synced while the value
   * is not.
   */
  void initializeFromParameterTree(ParameterTree pTree) {
    try {
      // The activation flag lives under its own key, formed by appending a table suffix to the
      // node key.
      String keyActivated = key + stringTable[1];

      if (pTree.bool_exists(keyActivated)) {
        activated = pTree.bool_get(keyActivated);
      } else {
        pTree.bool_put(keyActivated, activated);
      }

      if (dataType == DataType.Bool) {
        if (pTree.bool_exists(key)) {
          boolean b = pTree.bool_get(key);
          stringValue = Boolean.toString(b);
        } else {
          boolean b = Boolean.parseBoolean(stringValue);
          pTree.bool_put(key, b);
        }
      } else if (dataType == DataType.Double) {
        if (pTree.double_exists(key)) {
          double r = pTree.double_get(key);
          // Loaded values are re-rendered with Double.toString, so a stored 2 shows as "2.0" even
          // if the constructor was given "2".
          stringValue = Double.toString(r);
        } else {
          double r = Double.parseDouble(stringValue);
          pTree.double_put(key, r);
        }
      } else if (dataType == DataType.Int) {
        if (pTree.int_exists(key)) {
          int i = pTree.int_get(key);
          stringValue = Integer.toString(i);
        } else {
          int i = Integer.parseInt(stringValue);
          pTree.int_put(key, i);
        }
      } else if (dataType == DataType.Long) {
        if (pTree.long_exists(key)) {
          long l = pTree.long_get(key);
          stringValue = Long.toString(l);
        } else {
          long l = Long.parseLong(stringValue);
          pTree.long_put(key, l);
        }
      } else if (dataType == DataType.Text) {
        if (pTree.string_exists(key)) {
          stringValue = pTree.string_get(key);
        } else {
          pTree.string_put(key, stringValue);
        }
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Static check usable without a node: returns true unless the store holds a flag under pKey plus
   * a table suffix. Unlike initializeFromParameterTree, errors here are logged and then rethrown.
   */
  public static boolean getIsParameterActive(String pKey, ParameterTree pTree) throws Exception {
    boolean activated = true;
    try {
      String keyActivated = pKey + stringTable[2];
      if (pTree.bool_exists(keyActivated)) {
        activated = pTree.bool_get(keyActivated);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
    return activated;
  }

  /**
   * Same lookup for this node's own key; it only reads the store and leaves the activated field
   * unchanged.
   */
  public boolean getIsParameterActive(ParameterTree pTree) throws Exception {
    boolean activated = true;
    try {
      String keyActivated = key + stringTable[1];
      if (pTree.bool_exists(keyActivated)) {
        activated = pTree.bool_get(keyActivated);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
    return activated;
  }

  /**
   * The activation flag is always stored first. If the value equals the deactivated placeholder
   * text, the typed value in the store is left as it was.
   */
  public void writeToParameterTree(ParameterTree pTree) {
    try {
      String keyActivated = key + stringTable[1];
      pTree.bool_put(keyActivated, activated);
      // A null stringValue makes equals throw here; the catch logs it after the flag has already
      // been written.
      if (stringValue.equals(getDeactivatedText())) {
        return; // don't write anything else
      }
      if (dataType == DataType.Bool) {
        boolean b = Boolean.parseBoolean(stringValue);
        pTree.bool_put(key, b);
      } else if (dataType == DataType.Double) {
        double r = Double.parseDouble(stringValue);
        pTree.double_put(key, r);
      } else if (dataType == DataType.Int) {
        // Int and Long go through Double.parseDouble, so decimal input is accepted and truncated
        // toward zero: "3.9" stores 3 and "-3.9" stores -3. Values past the int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE under Java's cast rules.
        double r = Double.parseDouble(stringValue);
        int i = (int) r;
        pTree.int_put(key, i);
      } else if (dataType == DataType.Long) {
        double r = Double.parseDouble(stringValue);
        long l = (long) r;
        pTree.long_put(key, l);
      } else if (dataType == DataType.Text) {
        pTree.string_put(key, stringValue);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setStringValue(String pStringValue) {
    stringValue = pStringValue;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(String pDefaultValue) {
    defaultValue = pDefaultValue;
  }

  public boolean getActivated() {
    return activated;
  }

  public void setActivated(boolean pActivated) {
    activated = pActivated;
  }

  public String getDeactivatedText() {
    return deactivatedText;
  }

  public String getHelpMessage() {
    return help;
  }

  public void setHelpMessage(String pHelp) {
    help = pHelp;
  }

  public String getErrorMessage() {
    return error;
  }

  public void setErrorMessage(String pError) {
    error = pError;
  }

  public ParameterTreeModelNodeType type;
  public final String label;
  public final String key;
  public final boolean readOnly;
  public final DataType dataType;
  /**
   * options is null for nodes built by the two constructors without a list.
   */
  public final List<String> options;
  private static final String[] stringTable;

  static {
    // The table is stored encrypted in two parts; each chunk is preceded by a
    // character holding its length and is XOR-ed with a rotating mask.
    String[] table = new String[8];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    int chunkLength = '\b';
    int pos = -1;
    int key = 126;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        switch (n % 7) {
          case 0:
            mask = 82;
            break;
          case 1:
            mask = 124;
            break;
          case 2:
            mask = 107;
            break;
          case 3:
            mask = 1;
            break;
          case 4:
            mask = 33;
            break;
          case 5:
            mask = 78;
            break;
          default:
            mask = 109;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      table[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < encodedLength) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = '\r';
      pos = -1;
      key = 90;
      secondPart = true;
    }
    stringTable = table;
  }

  String help;
  String error;
  /**
   * Both start empty, but every constructor overwrites them with the passed value.
   */
  String stringValue = "";
  String defaultValue = "";
  /**
   * Set from the constructor argument, then replaced by the stored flag whenever the store already
   * has one.
   */
  boolean activated;
  String deactivatedText;
}
