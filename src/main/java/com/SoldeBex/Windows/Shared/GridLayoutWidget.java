package com.SoldeBex.Windows.Shared;

import com.SoldeBex.log.ExceptionLog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

/**
 * GridLayoutWidget is a panel with methods to place and label components.
 * It conveniently wraps up a GridBagLayout panel with some more friendly
 * methods to hide the mechanics.
 */
public class GridLayoutWidget extends JPanel {

  // attributes common to all contained objects
  
  protected int margin = 2;
  /**
   * One layout instance per panel. setColumnWeights and placeComponent both work on it, so it must
   * stay this panel's layout manager.
   */
  protected GridBagLayout layout = new GridBagLayout();
  
  /*****************************************************************************
   * 
   * constructor
   *  1. grid panel with title
   *  2. grid panel without title
   * 
   ****************************************************************************/
  
  public GridLayoutWidget(int margin_p, String panelTitle_p) {
    // Failures are reported, not thrown, so the caller gets a panel even if border or layout setup
    // failed.
    try {
      // hang on to the contants that affect all elements of the layout
      
      margin = Math.max(0, margin_p);
      
      // box the panel with the title if one was specified, otherwise use a
      // raised bevel border

      if (panelTitle_p != null) {
        setBorder(BorderFactory.createTitledBorder(panelTitle_p));
      } else {
        setBorder(BorderFactory.createRaisedBevelBorder());
      }
      
      // install the grid bag layout
      
      setLayout(layout);
      
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /**
   * This constructor sets no border. The two-argument one uses a raised bevel when the title is
   * null.
   */
  public GridLayoutWidget(int margin_p) {
    try {
      // hang on to the contants that affect all elements of the layout
      
      margin = Math.max(0, margin_p);
           
      // install the grid bag layout
      
      setLayout(layout);
      
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /*****************************************************************************
   *
   * set column weights
   * 
   * @param weights_p - an array of weights, one for each column, with columns
   *   in the order of their index values
   * 
   ****************************************************************************/
  
  public void setColumnWeights(double [] weights_p) {
    try {
      // After GridBagLayout computes each column's weight from its components, a larger entry here
      // replaces it. The array is kept by reference, so later edits to it change the layout. Null
      // drops the overrides.
      layout.columnWeights = weights_p;
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a label to the specified grid cell.
   *  1. Add simple label to specified grid cell
   * 
   * @param labelText_p - text of the label to place in the specified cell
   * @param row_p - vertical index of the layout grid
   * @param column_p - horizontal index of the layout grid
   * @return
   * @throws Exception
   ****************************************************************************/
  
  public JLabel addLabel(
      String labelText_p,
      int row_p,
      int column_p) 
    throws Exception {
    try {
      // Defaults are zero weight in both directions and a single cell.
      return(addLabel(
          labelText_p, row_p, column_p, 0.0, 0.0, 1, 1));
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  public JLabel addLabel(
      String labelText_p,
      int row_p,
      int column_p,
      double vertWeight_p,
      double horizWeight_p,
      int vertSpan_p,
      int horizSpan_p) 
    throws Exception {
    try {
      JLabel newLabel = new JLabel(labelText_p);
      placeComponent(newLabel, row_p, column_p, vertWeight_p, horizWeight_p, vertSpan_p, horizSpan_p);
      return(newLabel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  /**
   * alignment_p is a SwingConstants value for the text inside the label. The label gets zero
   * weights and one cell.
   */
  public JLabel addLabel(
      String labelText_p,
      int row_p,
      int column_p,
      int vertWeight_p,
      int alignment_p) 
    throws Exception {
    try {
      JLabel newLabel = new JLabel(labelText_p, alignment_p);
      placeComponent(newLabel, row_p, column_p, 0.0, 0.0, 1, 1);
      return(newLabel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a text box to the specified grid cell
   *  1. simple text box
   *  
   * @param textFieldText_p - starting text of the text box
   * @param row_p - vertical index of the layout grid
   * @param column_p - horizontal index of the layout grid
   * @return
   * @throws Exception
   ****************************************************************************/
  
  public JTextField addTextField(
      String textFieldText_p,
      int row_p,
      int column_p,
      double vertWeight_p,
      double horizWeight_p,
      int vertSpan_p,
      int horizSpan_p) throws Exception {
    try {
      JTextField textField = new JTextField(textFieldText_p);
      placeComponent(textField, row_p, column_p, vertWeight_p, horizWeight_p, vertSpan_p, horizSpan_p);
      return(textField);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a check box to the specified grid cell
   *  1. simple check box
   *  
   * @param checkBoxLabel_p - text of the check box
   * @param row_p - vertical index of the layout grid
   * @param column_p - horizontal index of the layout grid
   * @return
   * @throws Exception
   ****************************************************************************/
  
  public JCheckBox addCheckBox(
      String checkBoxLabel_p,
      int row_p,
      int column_p,
      double vertWeight_p,
      double horizWeight_p) throws Exception {
    try {
      JCheckBox checkBox = new JCheckBox(checkBoxLabel_p);
      // Check boxes always take exactly one cell.
      placeComponent(checkBox, row_p, column_p, vertWeight_p, horizWeight_p, 1, 1);
      return(checkBox);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a combo box to the specified grid cell
   *  1. simple combo box
   * 
   * @param row_p vertical index of the layout grid
   * @param column_p horizontal index of the layout grid
   * @param vertWeight_p vertical weight of the combo box
   * @param horizWeight_p horizontal weight of the combo box
   * @param listener_p action listener, if there is one
   * @return newly constructed combo box with no elements
   * @throws Exception
   ****************************************************************************/
  
  public JComboBox addComboBox(
      int row_p, 
      int column_p,
      double vertWeight_p,
      double horizWeight_p,
      ActionListener listener_p) 
    throws Exception {
    try {
      // The box is raw-typed and empty. The listener, if given, receives action events for later
      // selection changes.
      JComboBox newBox = new JComboBox();
      placeComponent(
          newBox, row_p, column_p, vertWeight_p, horizWeight_p, 1, 1);
      if (listener_p != null) {
        newBox.addActionListener(listener_p);
      }
      return(newBox);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a labeled combo box to the specified row - the label goes in
   * column 0 and the combo box in column 1
   * 
   * @param row_p vertical index of the layout grid
   * @param labeltext_p label text
   * @param listener_p action listener, if there is one
   * @return newly constructed combo box with no elements
   * @throws Exception
   ****************************************************************************/
  
  public JComboBox addLabeledComboBox(
      int row_p, 
      String labeltext_p,
      ActionListener listener_p) 
    throws Exception {
    try {
      // place the combo box
      
      JComboBox newBox = new JComboBox();
      // In this row both columns ask for horizontal weight 9.0, so spare width is shared with the
      // label column rather than going only to the box.
      placeComponent(
          new JLabel(labeltext_p), row_p, 0, 0.0, 9.0, 1, 1);
      placeComponent(
          newBox, row_p, 1, 0.0, 9.0, 1, 1);
      
      // hook up the listener if there is one
      
      if (listener_p != null) {
        newBox.addActionListener(listener_p);
      }
      return(newBox);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a labeled text field to the specified row - the label goes in
   * column 0 and the text field in column 1
   * 
   * @param row_p vertical index of the layout grid
   * @param label_p label text
   * @param value_p starting text of the text field
   * @param actionListener_p action listener, if there is one
   * @param documentListener_p document listener, if there is one
   * @return newly constructed text field
   * @throws Exception
   ****************************************************************************/
  
  public JTextField addLabeledTextField(
      int row_p, 
      String label_p,
      String value_p,
      ActionListener actionListener_p,
      DocumentListener documentListener_p) 
    throws Exception {
    try {
      // create the text field with the given value
      
      JTextField newBox;
      newBox = new JTextField(value_p);
      
      // place the label and text field
      
      placeComponent(
          new JLabel(label_p), row_p, 0, 0.0, 0.0, 1, 1);
      // Here only the field column asks for weight 9.0 and the label gets 0.0. Spare width goes to
      // column 1 unless another row gives column 0 weight.
      placeComponent(
          newBox, row_p, 1, 0.0, 9.0, 1, 1);
      
      // hook up the listeners if there are any
      
      if (actionListener_p != null) {
        // Action events fire when Enter is pressed in the field.
        newBox.addActionListener(actionListener_p);
      }
      
      if (documentListener_p != null) {
        // The document listener sees every edit, including programmatic setText calls.
        newBox.getDocument().addDocumentListener(documentListener_p);
      }
      
      return(newBox);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  
  /*****************************************************************************
   * 
   * Add a button at the specified grid coordinates.
   * 
   * @param buttonLabel_p
   * @param listener_p
   * @param row_p
   * @param column_p
   * @return
   * @throws Exception
   ****************************************************************************/
  
  public JButton addButton(
      String buttonLabel_p,
      ActionListener listener_p,
      int row_p,
      int column_p)
    throws Exception {
    try {
      JButton button = new JButton(buttonLabel_p);
      if (listener_p != null) {
        button.addActionListener(listener_p);
      }
      // Buttons get zero weights. They grow beyond their preferred size only if other cells in
      // their row or column claim weight, and fill BOTH then stretches them to the cell.
      addComponent(button, row_p, column_p);
      return(button);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw ex;
    }
  }
  
  /*****************************************************************************
   * 
   * Add a component at the given grid cell
   * 
   * @param newComponent_p
   * @param row_p
   * @param column_p
   * @throws Exception
   ****************************************************************************/
  
  public void addComponent(
      Component newComponent_p,
      int row_p,
      int column_p) 
    throws Exception {
    // Zero weight in both directions, single cell.
    try {
      
      // place the component in the given grid cell of the layout
      
      placeComponent(
          newComponent_p, row_p,
          column_p, 0, 0, 1, 1);
      return;
      
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a row of components in the given row, one per column starting at
   * column 0.
   * 
   * @param rowIndex_p
   ****************************************************************************/
  
  public void addRow(
      int rowIndex_p,
      Component label_p,
      Component field_p) {
    // Column 0 gets weight 0 and column 1 weight 9, so the second column takes the spare width. If
    // one placement fails the rest of the row is skipped. Components already placed stay, and the
    // error is only reported.
    try {
      placeComponent(label_p, rowIndex_p, 0, 0, 0);
      placeComponent(field_p, rowIndex_p, 1, 0, 9);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  /**
   * Columns 1 and 2 both ask for weight 9 and share spare width equally; the first column gets
   * none.
   */
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, 0);
      placeComponent(two, rowIndex_p, 1, 0, 9);
      placeComponent(three, rowIndex_p, 2, 0, 9);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  /**
   * The caller gives each column's horizontal weight. Vertical weight is 0, and negative weights
   * become 0 in placeComponent.
   */
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three,
      int horiz1_p,
      int horiz2_p,
      int horiz3_p) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, horiz1_p);
      placeComponent(two, rowIndex_p, 1, 0, horiz2_p);
      placeComponent(three, rowIndex_p, 2, 0, horiz3_p);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  /**
   * Every column, including column 0, asks for weight 9, so spare width is split evenly across the
   * four.
   */
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three,
      Component four) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, 9);
      placeComponent(two, rowIndex_p, 1, 0, 9);
      placeComponent(three, rowIndex_p, 2, 0, 9);
      placeComponent(four, rowIndex_p, 3, 0, 9);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  /**
   * Same even split of weight 9 across five columns.
   */
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three,
      Component four,
      Component five) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, 9);
      placeComponent(two, rowIndex_p, 1, 0, 9);
      placeComponent(three, rowIndex_p, 2, 0, 9);
      placeComponent(four, rowIndex_p, 3, 0, 9);
      placeComponent(five, rowIndex_p, 4, 0, 9);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  /**
   * Caller-supplied horizontal weights per column, vertical weight 0.
   */
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three,
      Component four,
      int horiz1_p,
      int horiz2_p,
      int horiz3_p,
      int horiz4_p) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, horiz1_p);
      placeComponent(two, rowIndex_p, 1, 0, horiz2_p);
      placeComponent(three, rowIndex_p, 2, 0, horiz3_p);
      placeComponent(four, rowIndex_p, 3, 0, horiz4_p);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three,
      Component four,
      Component five,
      int horiz1_p,
      int horiz2_p,
      int horiz3_p,
      int horiz4_p,
      int horiz5_p) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, horiz1_p);
      placeComponent(two, rowIndex_p, 1, 0, horiz2_p);
      placeComponent(three, rowIndex_p, 2, 0, horiz3_p);
      placeComponent(four, rowIndex_p, 3, 0, horiz4_p);
      placeComponent(five, rowIndex_p, 4, 0, horiz5_p);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  /**
   * Even split of weight 9 across six columns.
   */
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three,
      Component four,
      Component five,
      Component six) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, 9);
      placeComponent(two, rowIndex_p, 1, 0, 9);
      placeComponent(three, rowIndex_p, 2, 0, 9);
      placeComponent(four, rowIndex_p, 3, 0, 9);
      placeComponent(five, rowIndex_p, 4, 0, 9);
      placeComponent(six, rowIndex_p, 5, 0, 9);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  public void addRow(
      int rowIndex_p,
      Component one,
      Component two,
      Component three,
      Component four,
      Component five,
      Component six,
      int horiz1_p,
      int horiz2_p,
      int horiz3_p,
      int horiz4_p,
      int horiz5_p,
      int horiz6_p) {
    try {
      placeComponent(one, rowIndex_p, 0, 0, horiz1_p);
      placeComponent(two, rowIndex_p, 1, 0, horiz2_p);
      placeComponent(three, rowIndex_p, 2, 0, horiz3_p);
      placeComponent(four, rowIndex_p, 3, 0, horiz4_p);
      placeComponent(five, rowIndex_p, 4, 0, horiz5_p);
      placeComponent(six, rowIndex_p, 5, 0, horiz6_p);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a component to the grid bag layout at grid coordinates defined by
   * the given column and row.
   * 
   *  1. Add using default spans of 1 in both directions
   * 
   * @param newComponent_p
   * @param row_p
   * @param column_p
   * @param vertWeight_p
   * @param horizWeight_p
   * @throws Exception
   ****************************************************************************/
  
  public void placeComponent(
      Component newComponent_p,
      int row_p,
      int column_p,
      double vertWeight_p,
      double horizWeight_p) 
    throws Exception {
    // Spans default to one cell in each direction.
    try {
      placeComponent(
          newComponent_p, row_p, column_p, 
          vertWeight_p, horizWeight_p,
          1, 1);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  /**
   * Negative weights are raised to 0 and spans below 1 are raised to 1; row and column are not
   * checked. Row 2, column 1, horizSpan 3 covers columns 1 to 3 of row 2. Nothing tracks which
   * cells are in use.
   */
  public void placeComponent(
      Component newComponent_p,
      int row_p,
      int column_p,
      double vertWeight_p,
      double horizWeight_p,
      int vertSpan_p,
      int horizSpan_p) 
    throws Exception {
    try {
      
      // configure layout contraints for the new component
      
      GridBagConstraints layoutContraints = new GridBagConstraints();
      
      // set cell placement coordinates according to specifications
      
      layoutContraints.gridx = column_p;
      layoutContraints.gridy = row_p;
      
      // space elements specified in the given weights
      
      layoutContraints.weightx = Math.max(horizWeight_p, 0);
      layoutContraints.weighty = Math.max(vertWeight_p, 0);
      
      // anchor display element at the center of its allocated area and
      // let it fill the area
      
      layoutContraints.anchor = GridBagConstraints.CENTER;
      layoutContraints.fill = GridBagConstraints.BOTH;
      
      // if some element should span multiple cells, it must always begin
      // in the upper left of its area, and should specify the number of cells
      // that it uses
      
      layoutContraints.gridheight = Math.max(vertSpan_p, 1);
      layoutContraints.gridwidth = Math.max(horizSpan_p, 1);
      
      // add margins around elements to spread out
      
      int insetSize = Math.max(margin, 0);
      // Every side gets margin pixels, so neighbouring cells sit 2 * margin apart. The default
      // margin of 2 gives 4.
      layoutContraints.insets = new Insets(insetSize, insetSize, insetSize, insetSize);
      
      // place the component
      
      layout.setConstraints(newComponent_p, layoutContraints);
      // GridBagLayout copies the constraints in setConstraints, so a fresh object per call is
      // enough.
      add(newComponent_p);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }

}
