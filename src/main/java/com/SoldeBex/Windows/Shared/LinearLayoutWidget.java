package com.SoldeBex.Windows.Shared;

import com.SoldeBex.log.ExceptionLog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * 
 * LinearLayoutWidget is a panel with methods to place and label components.
 * It conveniently wraps up 1-dimensional vertical or horizontal
 * layouts with some more friendly methods to hide the mechanics - all of
 * which are handled by a grid bag layout manger.
 * 
 * Contained objects are
 *   Attributes common to all contained objects:
 *     Orientation orientation;
 *     int margin;
 *   Enum for picking the 1D layout orientation
 *     public enum Orientation {Vertical,Horizontal}
 *   Instance of the layout manager 
 *     GridBagLayout layout;
 *   Static creator methods for orientation-specific instances:
 *     newHorizontal - with margin and title
 *     newVertical - with margin and title
 *   Instance creator methods
 *     addSpacer(int width_p, int height_p)
 *     addSpacer(int size_p)
 *     addLabel
 * 
 */

public class LinearLayoutWidget extends JPanel implements ComponentListener {

  // orientation of the linear layout
  
  public enum Orientation {
    /**
     * Vertical stacks children down column 0; Horizontal places them across row 0.
     */
    Vertical,
    Horizontal,
  }
  
  // attributes common to all contained objects
  
  protected Orientation orientation;
  /**
   * Inset on every side of each child; see addComponent for the range actually used.
   */
  protected int margin;
  
  // next index keeps track of where the next object should be placed
  
  protected int nextIndex = 0;
  
  // manager for the layout
  
  protected GridBagLayout layout = new GridBagLayout();
  
  // flag for enabling debug log messages
  
  public boolean debugLogging = false;
  
  // flag to inherit the panel's background color when putting labels on
  // the background of different color
  
  public boolean inheritLabelBackground = false;
  
  /*****************************************************************************
   * 
   * constructor
   *  
   * @param orientation_p - constant selection of layout orientation
   * @param margin_p - inset around each element
   * @param title_p - border title, or null for no border
   * 
   ****************************************************************************/
  
  public LinearLayoutWidget(
      Orientation orientation_p, 
      int margin_p,
      String title_p) {
    // Errors are reported, not thrown. A null orientation is laid out as vertical, because
    // addComponent only tests for Horizontal.
    try {
      // hang on to orientation
      
      orientation = orientation_p;
      
      // limit the margin value
      
      margin = Math.max(0, margin_p);
      margin = Math.min(9, margin_p);
      
      // see if the caller specified a title - set the title if there is one,
      // otherwise do not set any title
      
      if (title_p != null) {
        // A null title leaves the panel with no border.
        setBorder(BorderFactory.createTitledBorder(title_p));
      }

      // specify the layout manager as the grid bag layout
      
      setLayout(layout);
      
      // tell the new widget to notify us about size changes
      
      addComponentListener(this);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * creates a horizontal linear panel
   * 
   * @param marginWidth_p - inset around each element
   * @param panelTitle_p - border title, or null for no border
   * @return
   ****************************************************************************/
  
  public static LinearLayoutWidget newHorizontal(int marginWidth_p, String panelTitle_p) {
    // The two factories differ only in orientation.
    return (
        new LinearLayoutWidget(Orientation.Horizontal, marginWidth_p, panelTitle_p));
  }
  
  /*****************************************************************************
   * 
   * creates a vertical linear panel
   * 
   * @param marginWidth_p - inset around each element
   * @param panelTitle_p - border title, or null for no border
   * @return
   ****************************************************************************/
  
  public static LinearLayoutWidget newVertical(int marginWidth_p, String panelTitle_p) {
    return (new LinearLayoutWidget(Orientation.Vertical, marginWidth_p, panelTitle_p));
  }
  
  /*****************************************************************************
   *  
   * For adjusting element spacing
   * 
   ****************************************************************************/
  
  public JLabel addSpacer(int width_p, int height_p) {
    // Placed with weight 0, so the spacer keeps its size along the axis while fill BOTH stretches
    // it across. addSpacer(20, 5) in a vertical panel is 5 high and as wide as the column. The
    // minimum size stops GridBagLayout shrinking it when space runs short.
    try {
      JLabel spacer = new JLabel("");
      Dimension newSize = new Dimension(width_p, height_p);
      spacer.setPreferredSize(newSize);
      spacer.setMinimumSize(newSize);
      addComponent(spacer, 0);
      return(spacer);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * For separating elements
   * 
   * @param size_p
   ****************************************************************************/
  
  public JLabel addSpacer(int size_p) {
    // Square, but once the cross axis is stretched only the size along the layout axis shows.
    try {
      JLabel spacer = new JLabel("");
      Dimension newSize = new Dimension(size_p, size_p);
      spacer.setPreferredSize(newSize);
      spacer.setMinimumSize(newSize);
      addComponent(spacer, 0);
      return(spacer);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * add an empty panel without constructing a new widget
   * 
   ****************************************************************************/

  public void addPanel(int weight_p) {
    try {
      // create a panel - always colored the same as its parent
      
      JPanel newPanel = new JPanel();
      // The background is copied once. Later changes to this panel's background are not followed.
      newPanel.setBackground(getBackground());
      addComponent(newPanel, weight_p);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a label to the end of the display line.
   *  
   * @param labelText_p - the text of the new label
   * @param alignment_p - horizontal text alignment
   * @param weight_p - the Grid Bag weight for the new label
   ****************************************************************************/
  
  public JLabel addLabel(String labelText_p, int alignment_p, int weight_p) {
    try {
      // alignment_p is a SwingConstants value for the text within the label.
      JLabel newLabel = new JLabel(labelText_p, alignment_p);
      addComponent(newLabel, weight_p);
      return(newLabel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }

  /*****************************************************************************
   * 
   * Add a labeled combo box element to the stack - this is a helper function for 
   * adding a combo box to the linear layout.
   * 
   *  1.  labeled combo box
   *  
   * @param label_p label of the combo box
   * @param listener_p listener for the combo box, if there is one
   * @return newComboBox_p returned to caller for adding elements to the list
   ****************************************************************************/
  
  public JComboBox<String> addLabeledComboBox(String label_p, ItemListener listener_p) {
    // The pair lives in a nested horizontal row with margin 0, which takes one slot here with
    // weight 0. Inside the row the label has weight 0 and the box 10, so the box takes the spare
    // width. The listener gets both DESELECTED and SELECTED events on each change. Any failure
    // returns null, so callers must check.
    try {
      // create a horiziontal row to hold the label and combo box pair
      
      LinearLayoutWidget listGroup = addOrientedPanel(
          Orientation.Horizontal, 0, null, 0);
      
      // create the label
      
      JLabel label = new JLabel(label_p);
      listGroup.addComponent(label, 0);
      
      // now create the combo box
      
      JComboBox<String> newComboBox = new JComboBox<String>();
      if (listener_p != null) newComboBox.addItemListener(listener_p);
      listGroup.addComponent(newComboBox, 10);
      
      return(newComboBox);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * Build and add an element comprised of a label and text box. 
   * 
   * @param label_p the label of the displayed text box
   * @param startingText_p the starting text of the added text box
   * @param listener_p listener for the text box, if there is one
   * @return returned to caller
   ****************************************************************************/
  
  public JTextField addLabeledTextField(
      String label_p,
      String startingText_p,
      ActionListener listener_p)
    {
    // Same nested-row arrangement as addLabeledComboBox. The listener is notified when Enter is
    // pressed, and null is returned on failure.
    try {
      // create a horiziontal row to hold the label and text field pair
      
      LinearLayoutWidget listGroup = 
          addOrientedPanel(Orientation.Horizontal, 0, null, 0);
      
      // create the label
      
      JLabel label = new JLabel(label_p);
      listGroup.addComponent(label, 0);
      
      // now create the text field
      
      JTextField newTextField = new JTextField(startingText_p);
      if (listener_p != null) newTextField.addActionListener(listener_p);
      listGroup.addComponent(newTextField, 10);
      
      return(newTextField);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * Build a text box and add it to this panel.
   * 
   * @param startingText_p the starting text of the added text box
   * @param listener_p listener for the text field widget - receives action
   *   notifications if non-null
   * @param weight_p the Grid Bag weight for the new text field object
   * @return returned to caller
   ****************************************************************************/
  
  public JTextField addTextField(String startingText_p, ActionListener listener_p, int weight_p) {
    try {
      JTextField newTextField = new JTextField(startingText_p);
      if (listener_p != null) newTextField.addActionListener(listener_p);
      addComponent(newTextField, weight_p);
      return(newTextField);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * Build and add a combo box with no items - the selection listener is optional
   * 
   * @param listener_p listener for the combo box, if there is one
   * @return combo box returned to the caller for adding elements to the list
   ****************************************************************************/
  
  public JComboBox addComboBox(ActionListener listener_p) {
    try {
      // Raw-typed and placed with weight 0, so it grows along the axis only if nothing else claims
      // weight.
      JComboBox newComboBox = new JComboBox();
      if (listener_p != null) newComboBox.addActionListener(listener_p);
      addComponent(newComboBox, 0);
      return(newComboBox);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * Build and add a radio button
   * 
   * @param label_p label of the radio button
   * @param buttonGroup_p for coordinating selection
   * @param listener_p listener for the selection event, if there is one
   * @param weight_p the Grid Bag weight for the new radio button
   ****************************************************************************/
  
  public JRadioButton addRadioButton(
      String label_p, 
      ButtonGroup buttonGroup_p,
      ActionListener listener_p,
      int weight_p) {
    try {
      // buttonGroup_p must be non-null. Otherwise the button is already placed when the failure
      // happens, and null is returned.
      JRadioButton newRadioButton = new JRadioButton(label_p);
      if (listener_p != null) newRadioButton.addActionListener(listener_p);
      addComponent(newRadioButton, weight_p);
      buttonGroup_p.add(newRadioButton);
      return(newRadioButton);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a checkbox
   * 
   * @param listener_p listener for the checkbox, if there is one
   * @param label_p text for the checkbox
   * @return check box returned to the caller
   ****************************************************************************/
  
  public JCheckBox addCheckBox(
      String label_p, int weight_p, ActionListener listener_p) {
    try {
      JCheckBox newCheckBox = new JCheckBox(label_p);
      if (listener_p != null) newCheckBox.addActionListener(listener_p);
      addComponent(newCheckBox, weight_p);
      return(newCheckBox);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a button element to the stack
   * 
   * @param buttonLabel_p text of the button
   * @param listener_p listener for the button, if there is one
   * @return button returned to the caller as a convenience
   ****************************************************************************/
  
  public JButton addButton(String buttonLabel_p, ActionListener listener_p, int weight_p) {
    try {
      JButton newButton = new JButton(buttonLabel_p);
      if (listener_p != null) newButton.addActionListener(listener_p);
      addComponent(newButton, weight_p);
      return(newButton);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      return (null);
    }
  }

  /*****************************************************************************
   * 
   * Add a grid sub-panel.
   * 
   * @param panelTitle_p title for the box - a null value means a raised
   *   bevel border is used instead
   * @return
   ****************************************************************************/

  public GridLayoutWidget addGridPanel(int bottomMargin_p, int weight_p) throws Exception {
    // bottomMargin_p becomes the grid panel's margin, the inset on all four sides of each of its
    // children, not only the bottom. This overload sets no border.
    try {
      // create a grid panel
      
      GridLayoutWidget newPanel = new GridLayoutWidget(bottomMargin_p);
      addComponent(newPanel, weight_p);
      return(newPanel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /**
   * A null title gives the grid panel a raised bevel border.
   */
  public GridLayoutWidget addGridPanel(int bottomMargin_p, String panelTitle_p, int weight_p) throws Exception {
    try {
      // create a grid panel
      
      GridLayoutWidget newPanel = new GridLayoutWidget(bottomMargin_p, panelTitle_p);
      addComponent(newPanel, weight_p);
      return(newPanel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a linear sub-panel with a horizontal, vertical or given orientation.
   * 
   * @param title_p title for the box - null value means no
   *   box will be placed
   * @return
   ****************************************************************************/
  
  public LinearLayoutWidget addHorizontalPanel(int bottomMargin_p, String title_p, int weight_p) throws Exception {
    // bottomMargin_p becomes the sub-panel's margin, an inset on all sides of its children. A null
    // title means no border.
    try {
      // create a horizontal panel
      
      LinearLayoutWidget newPanel = new LinearLayoutWidget(
          Orientation.Horizontal, bottomMargin_p,
          title_p);
      addComponent(newPanel, weight_p);
      return(newPanel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  public LinearLayoutWidget addVerticalPanel(int bottomMargin_p, String title_p, int weight_p) throws Exception {
    try {
      // create a vertical panel
      
      LinearLayoutWidget newPanel = new LinearLayoutWidget(
          Orientation.Vertical, bottomMargin_p,
          title_p);
      addComponent(newPanel, weight_p);
      return(newPanel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  public LinearLayoutWidget addOrientedPanel(Orientation newOrientation_p, int bottomMargin_p, String title_p, int weight_p) throws Exception {
    try {
      // create a panel with the given orientation
      
      LinearLayoutWidget newPanel = new LinearLayoutWidget(newOrientation_p, bottomMargin_p, title_p);
      addComponent(newPanel, weight_p);
      return(newPanel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add an empty panel as spacing.
   * 
   * @param tableWeight_p the Grid Bag weight for the new panel
   * @return
   ****************************************************************************/
  
  public JPanel addSpacedPanel(int tableWeight_p) throws Exception {
    // Unlike addPanel, the background is left at the default. A positive weight makes it absorb
    // spare space along the axis.
    try {
      // create an empty panel
      
      JPanel newPanel = new JPanel();
      addComponent(newPanel, tableWeight_p);
      return(newPanel);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a pair of components on a sub-panel which behaves as a horizontal layout.
   * 
   * @param label_p
   * @param labelWeight_p
   * @param combo_p
   * @param comboWeight_p
   * @throws Exception
   ****************************************************************************/

  public void addPair(
      Component label_p,
      int labelWeight_p,
      Component combo_p,
      int comboWeight_p) 
    throws Exception {
    // The pair shares a nested row with margin 0 that has weight 0 here. The two weights only
    // divide space within that row.
    try {
      // create the panel that will keep the label and combo together
      
      LinearLayoutWidget newRow = addHorizontalPanel(0, null, 0);
      
      // add the label and combo box
      
      newRow.addComponent(label_p, labelWeight_p);
      newRow.addComponent(combo_p, comboWeight_p);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw ex;
    }
  }
  
  /*****************************************************************************
   * 
   * Add a new component inside a vertical sub-panel whose titled border
   * carries the given label
   ****************************************************************************/
  
  public void addLabeledComponent(
      Component component_p,
      int componentWeight_p,
      String borderLabel_p)
    throws Exception {
    try {
      // Only the bordered sub-panel gets componentWeight_p. The component inside has vertical
      // weight 0, so extra height leaves space around it instead of growing it.
      LinearLayoutWidget newList = addVerticalPanel(0, borderLabel_p, componentWeight_p);
      newList.addComponent(component_p, 0);
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Add a component at the next available grid cell
   * 
   * @param newComponent_p
   * @param weight_p
   * @throws Exception
   ****************************************************************************/
  
  public void addComponent(Component newComponent_p, int weight_p) throws Exception {
    // Each call takes the next slot along the axis. nextIndex advances only after a successful
    // add, so a failed add leaves no gap. Along the axis the weight is weight_p and across it 1.0,
    // so every child fills the panel's breadth. Weights 1 and 3 split spare length 1:3.
    try {
      // need contraints no matter what
      
      GridBagConstraints layoutContraints = new GridBagConstraints();
      
      // if this is a horizontal layout then set the next horizontal position
      // in the grid layout
      
      // info about contraints:
      // x & weightx can be thought of as horizontal position and for
      // y & weighty, think vertical position:
      //   gridx gridy – The gridx and gridy variables specify the horizontal
      //   and vertical position of the display area in terms of rows and columns.
      //   The upper-leftmost display area has gridx=0 and gridy=0.
      //   Probably better to think of it really as "grid_column" and "grid_row"
      //   in place of "gridx" and "gridy".
      //   There are no visible coordinates, just a conceptual grid with x and y dimensions.
      //
      //   weightx and weighty specify the distribution of extra space; negative
      //   weights are raised to 0
      
      if (orientation == Orientation.Horizontal) {
        layoutContraints.gridx = nextIndex;
        layoutContraints.gridy = 0;
        layoutContraints.weightx = Math.max(weight_p, 0);
        layoutContraints.weighty = 1.0;
      } else {
        // Any orientation other than Horizontal, including null, is placed here.
        layoutContraints.gridx = 0;
        layoutContraints.gridy = nextIndex;
        layoutContraints.weightx = 1.0;
        layoutContraints.weighty = Math.max(weight_p, 0);          
      }
      
      // anchor display element at the center of its allocated area and
      // let it fill the area
      
      layoutContraints.anchor = GridBagConstraints.CENTER;
      layoutContraints.fill = GridBagConstraints.BOTH;
      
      // each element uses a single cell
      
      layoutContraints.gridheight = 1;
      layoutContraints.gridwidth = 1;
      
      // add margins around elements to spread out
      
      int insetSize = Math.max(margin, 0);
      // The constructor caps margin at 9 and the max here keeps it at 0 or more, so each side gets
      // 0 to 9 pixels. Two neighbours with margin 4 sit 8 apart.
      layoutContraints.insets = new Insets(insetSize, insetSize, insetSize, insetSize);
      
      // place the component
      
      layout.setConstraints(newComponent_p, layoutContraints);
      add(newComponent_p);
      
      // increment the next index in either case
      
      nextIndex++;
      
    } catch (Exception ex) {
      ExceptionLog.report(ex);
      throw(ex);
    }
    
    // This step runs after placement, and its errors are only reported, so a placed label is never
    // undone. JLabels are non-opaque by default, so the copied color shows only on an opaque
    // label.
    try {
      
      // labels take the background color of this panel when the
      // inherit flag is set
      
      if (newComponent_p instanceof JLabel) {
        if (inheritLabelBackground) newComponent_p.setBackground(getBackground());
      }
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }

  /*****************************************************************************
   * 
   * trigger layout
   * 
   ****************************************************************************/
  
  public void relayout() {
    try {
      // get the layout - this should be the grid bag layout unless
      // someone has mucked with it
      
      GridBagLayout currentLayout = (GridBagLayout) getLayout();
      // The cast throws if another layout manager was installed; the error is reported and nothing
      // is laid out.
      currentLayout.layoutContainer(this);      
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /*****************************************************************************
   * 
   * Handle component resizing - invalidate and redo the layout
   ****************************************************************************/

  @Override
  public void componentResized(ComponentEvent e) {
    // This panel listens to itself from the constructor. On each resize it drops any cached layout
    // data and places the children against the new size at once.
    try {
      if (debugLogging) System.out.println(
        "layout widget componentResized height = " + 
        Integer.toString(getSize().height));
      layout.invalidateLayout(this);
      relayout();
    } catch (Exception ex) {
      ExceptionLog.report(ex);
    }
  }
  
  /**
   * Only resize events are used.
   */
  @Override
  public void componentMoved(ComponentEvent e) {
  }
  @Override
  public void componentShown(ComponentEvent e) {
  }
  @Override
  public void componentHidden(ComponentEvent e) {
  }
  
}
