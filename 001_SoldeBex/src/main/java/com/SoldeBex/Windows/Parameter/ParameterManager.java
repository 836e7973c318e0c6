package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ParameterManager implements ParameterBase.Listener {

  protected interface Listener {
    void handleParameterEdited(String parameterName, Object parameterValue);
  }

  protected ParameterTree tree;                                          //Parameter database for manager
  protected ArrayList<ParameterBase> parameterBases = new ArrayList<>();
  protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();
  private static final String[] messages;

  //decode the packed message table
  static {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char chunkLength = '\u0007';
    int position = -1;
    decodeLoop:
    while (true) {
      int seed = 80;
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
              mask = 79;
              break;
            case 1:
              mask = 85;
              break;
            case 2:
              mask = 95;
              break;
            case 3:
              mask = 125;
              break;
            case 4:
              mask = 124;
              break;
            case 5:
              mask = 28;
              break;
            default:
              mask = 29;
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
        seed = 59;
        position++;
        chunk = packed.substring(position, position + chunkLength);
        phase = 0;
      }
    }
  }

  public ParameterTree parameterTree() {
    return tree;
  }

  public ParameterManager(ParameterTree _tree) {
    try {
      tree = _tree;
      if (tree == null) tree = new ParameterTree();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public ParameterBase getParameterBase(String parameterName) throws Exception {
    try {
      for (ParameterBase parameterBase : parameterBases) {
        if (parameterName.equalsIgnoreCase(parameterBase.parameterName())) return parameterBase;
      }
      throw new Exception(messages[5] + parameterName);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  //get a string value
  public String getString(String parameterName) throws Exception {
    try {
      return getParameterBase(parameterName).getString();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  //get a double value
  public double getDouble(String parameterName, double _minimumValue, double _maximumValue, double defaultValue) throws Exception {
    try {
      return getParameterBase(parameterName).getDouble(_minimumValue, _maximumValue, defaultValue);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  //get an int value
  public int getInt(String parameterName, int _minimumValue, int _maximumValue, int defaultValue) throws Exception {
    try {
      return getParameterBase(parameterName).getInt(_minimumValue, _maximumValue, defaultValue);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  //get a string list
  public ArrayList<String> getStringList(String parameterName) throws Exception {
    try {
      return getParameterBase(parameterName).getStringList();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  //get a string value from a grid
  public String getGridString(String gridName, String rowLabel) throws Exception {
    try {
      return getParameterBase(gridName).getGridString(rowLabel);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  //get a double value from a grid
  public double getGridDouble(String gridName, String rowLabel, double minimumValue, double maximumValue, double defaultValue) throws Exception {
    try {
      return getParameterBase(gridName).getGridDouble(rowLabel, minimumValue, maximumValue, defaultValue);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  //get an integer value from a grid
  public int getGridInt(String gridName, String rowLabel, int minimumValue, int maximumValue, int defaultValue) throws Exception {
    try {
      return getParameterBase(gridName).getGridInt(rowLabel, minimumValue, maximumValue, defaultValue);
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  //check a tab name
  protected String checkTabName(String tabName) {
    try {
      if (tabName == null) return messages[4];
      if (!tabName.isEmpty()) return tabName;
      return messages[0];
    }
    catch (Exception ex) {
      return messages[0];
    }
  }

  //check that the name is given and not already used
  protected void checkParameterName(String name) throws Exception {
    try {
      if (name == null) throw new Exception(messages[1]);
      if (name.isEmpty()) throw new Exception(messages[2]);
      for (ParameterBase parameterBase : parameterBases) {
        if (name.equalsIgnoreCase(parameterBase.parameterName())) throw new Exception(messages[3]);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  //create a grid
  ///////////////////////////////////////////////////////////////////////////////////////////////
  public Parameter_Grid create_Parameter_Grid(String _name, String _tabName) throws Exception {
    try {
      _tabName = checkTabName(_tabName);
      checkParameterName(_name);
      
      Parameter_Grid result = new Parameter_Grid(tree.ParameterTree_get(_name), _name, _tabName, 0, 1);
      appendParameterBase(result);
      return result;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  protected void appendParameterBase(ParameterBase parameterBase) {
    try {
      if (parameterBase != null) {
        parameterBase.addListener(ParameterManager.this);
        parameterBases.add(parameterBase);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  //important editing function - will create a widget that represents all the parameters
  public JComponent editor() {
    try {
      if (parameterBases.size() < 1) return new JPanel();

      ArrayList<String> tabNames = new ArrayList<>();
      for (ParameterBase parameterBase : parameterBases) {
        String tabName = parameterBase.tabPageName();
        boolean found = false;
        for (String compareName : tabNames) {
          found = found || tabName.equalsIgnoreCase(compareName);
        }
        if (!found) tabNames.add(tabName);
      }

      if (tabNames.size() == 1) return createPage(tabNames.get(0));

      JTabbedPane tabWidget = new JTabbedPane();
      for (String tabName : tabNames) {
        tabWidget.addTab(tabName, createPage(tabName));
      }

      return tabWidget;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  protected JComponent createPage(String tabName) {
    try {
      LinearLayoutWidget layout = LinearLayoutWidget.vert(0, null);
      for (ParameterBase parameterBase : parameterBases) {
        String name = parameterBase.tabPageName();
        if (name.equalsIgnoreCase(tabName)) layout.addComponent(parameterBase.editor(), parameterBase.editorVerticalStretch());
      }
      layout.addStretch(10);

      return layout;
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  @Override
  public void handleParameterModified(ParameterBase parameterBase, Object value) {
    try {
      broadcast(parameterBase.name, value);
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

  public void broadcast(String parameterName, Object parameterValue) {
    try {
      for (int i = listeners.size() - 1; i >= 0; --i) {
        WeakReference<Listener> weakRef = listeners.get(i);
        Listener listener = weakRef.get();
        if (listener != null) listener.handleParameterEdited(parameterName, parameterValue);
        else listeners.remove(i);
      }
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
