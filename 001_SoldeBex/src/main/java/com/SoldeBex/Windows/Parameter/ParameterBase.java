package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class ParameterBase implements IParameterWidgetListener {

  protected interface Listener {
    void handleParameterModified(ParameterBase parameterBase, Object parameterValue);
  }

  protected ParameterTree tree;         //Parameter database for this parameter
  protected String name;                //The unique name of the parameter
  protected String tabName;             //The name of the tab this parameter lives on
  protected int verticalStretch;        //How much vertical space this parameter is allowed (regarding other parameters ALSO on the tab page) - never negative
  protected int horizontalStretch;      //How much horizontal space this parameter is allowed (regarding other parameters ALSO on the tab page) - never negative
  protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();
  private static final String[] messages;

  //decode the packed message table
  static {
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u000f';
    int position = -1;
    decodeLoop:
    while (true) {
      int seed = 86;
      position++;
      String chunk = packed.substring(position, position + chunkLength);
      int phase = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        while (index < chars.length) {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 44;
              break;
            case 1:
              mask = 76;
              break;
            case 2:
              mask = 31;
              break;
            case 3:
              mask = 28;
              break;
            case 4:
              mask = 97;
              break;
            case 5:
              mask = 90;
              break;
            default:
              mask = 62;
              break;
          }
          chars[index] = (char) (chars[index] ^ (seed ^ mask));
          index++;
        }
        String value = new String(chars).intern();
        switch (phase) {
          case 0:
            decoded[count++] = value;
            if ((position += chunkLength) < packedLength) {
              chunkLength = packed.charAt(position);
              break;
            }
            messages = decoded;
            break decodeLoop;
          default:
            decoded[count++] = value;
            if ((position += chunkLength) < packedLength) {
              chunkLength = packed.charAt(position);
              continue decodeLoop;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            break;
        }
        seed = 17;
        position++;
        chunk = packed.substring(position, position + chunkLength);
        phase = 0;
      }
    }
  }

  public ParameterBase(ParameterTree _tree, String _name, String _tabName, int _verticalStretch, int _horizontalStretch) {
    try {
      verticalStretch = Math.max(_verticalStretch, 0); //make sure these numbers are not negative
      horizontalStretch = Math.max(_horizontalStretch, 0);

      name = _name;   //cache the parameter name
      if (name.isEmpty()) name = messages[1];
      tabName = _tabName;   //cache the parameter tab name
      if (tabName.isEmpty()) tabName = messages[2];
            
      tree = _tree;
      if (tree == null) tree = new ParameterTree();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public ParameterTree parameterTree() {
    return tree;
  }
  public String parameterName() {
    return name;
  }
  public String tabPageName() {
    return tabName;
  }
  public int editorVerticalStretch() {
    return verticalStretch;
  }
  public int editorHorizontalStretch() {
    return horizontalStretch;
  }

  //get this parameter as a string, override this if the parameter supports string
  public String getString() throws Exception {
    throw new Exception(messages[0]);
  }
  //get this parameter as a double, override this if the parameter supports double
  public double getDouble(double _minimumValue, double _maximumValue, double defaultValue) throws Exception {
    throw new Exception(messages[0]);
  }
  //get this parameter as an int, override this if the parameter supports int
  public int getInt(int _minimumValue, int _maximumValue, int defaultValue) throws Exception {
    throw new Exception(messages[0]);
  }
  //get this parameter as a list of strings
  public ArrayList<String> getStringList() throws Exception {
    throw new Exception(messages[0]);
  }

  //get a string value from a grid row
  public String getGridString(String rowLabel) throws Exception {
    throw new Exception(messages[0]);
  }
  //get a double value from a grid row
  public double getGridDouble(String rowLabel, double _minimumValue, double _maximumValue, double defaultValue) throws Exception {
    throw new Exception(messages[0]);
  }
  //get an int value from a grid row
  public int getGridInt(String rowLabel, int _minimumValue, int _maximumValue, int defaultValue) throws Exception {
    throw new Exception(messages[3]);
  }

  //get the control the user sees to edit this parameter
  public abstract JComponent editor();
  
  //update the internal value for this parameter from widget data
  public abstract void updateParametersFromEditor();

  @Override
  public void handleParameterWidgetChanged(Object value) {
    try {
      updateParametersFromEditor();
      broadcast(null);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void clearListeners() {
    try {
      listeners.clear();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void addListener(Listener listener) {
    try {
      if (listener != null) listeners.add(new WeakReference(listener));
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void broadcast(Object value) {
    try {
      for (int i = listeners.size() - 1; i >= 0; --i) {
        WeakReference<Listener> weakRef = listeners.get(i);
        Listener listener = weakRef.get();
        if (listener != null) listener.handleParameterModified(ParameterBase.this, value);
        else listeners.remove(i);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
