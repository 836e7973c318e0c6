/*
 * Builds a Swing form that collects contact, company, address and opt-in details into a
 * RegistrationRecord passed in by the caller. Button clicks drive everything. OK runs
 * validateFields, which colors each text field white or pink through setFieldValid and then reads
 * those colors back to judge the whole form. Only when every check passes does saveToRecord copy
 * the text into the shared record and the enclosing window get hidden. Cancel ends the whole
 * process, and View EULA opens a bundled PDF with the desktop's default viewer. The panel keeps no
 * result of its own; the caller reads the outcome from the record it supplied.
 */
package com.SoldeBex.Application;

import com.SoldeBex.log.ExceptionLog;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.SwingUtilities;

import com.SoldeBex.util.PecosFileUtils;

/**
 * Only a panel, so it must be added to a window before OK is used: the OK handler hides whatever
 * window contains it, and with no window ancestor the hide step fails and is only logged.
 */
public class RegistrationDlg extends javax.swing.JPanel {

    // Variables ------------------------------------------------------------------------
    private RegistrationRecord  record        = null;
    /**
     * Marks an invalid field. validateFields detects failures by comparing backgrounds to this
     * exact instance with !=, so setFieldValid must assign this same object, not merely an equal
     * color.
     */
    private final Color         errorColor    = Color.pink;

    // Variables / Dialog Elements ------------------------------------------------------
    private javax.swing.JLabel          eulaLabel;
    private javax.swing.JLabel          contactNameLabel;
    private javax.swing.JLabel          emailLabel;
    private javax.swing.JLabel          phoneLabel;
    private javax.swing.JLabel          companyLabel;
    private javax.swing.JLabel          addressLabel;
    private javax.swing.JLabel          productLabel;
    private javax.swing.JScrollPane     scrollPane;
    private javax.swing.JTextPane       descriptionPane;
    private javax.swing.JButton         cancelButton;
    private javax.swing.JButton         eulaButton;
    private javax.swing.JButton         okButton;
    private javax.swing.JCheckBox       flatironsCheckBox;
    private javax.swing.JTextField      addressLine1Field;
    private javax.swing.JTextField      addressLine2Field;
    private javax.swing.JTextField      addressLine3Field;
    private javax.swing.JTextField      companyField;
    private javax.swing.JTextField      contactField;
    private javax.swing.JTextField      emailField;
    private javax.swing.JTextField      phoneField;

    // Methods --------------------------------------------------------------------------
    public RegistrationDlg(RegistrationRecord rec){

        // Builds every component and wires the three button handlers; record is not read until OK
        // is clicked, so storing it after the components exist is enough.
        initComponents();
        record = rec;
    }

    // Initializer |/-------------------------------------------------------------------/
    private void initComponents(){

        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        contactNameLabel = new javax.swing.JLabel();
        contactField = new javax.swing.JTextField();
        emailLabel = new javax.swing.JLabel();
        emailField = new javax.swing.JTextField();
        phoneLabel = new javax.swing.JLabel();
        phoneField = new javax.swing.JTextField();
        companyLabel = new javax.swing.JLabel();
        companyField = new javax.swing.JTextField();
        addressLine1Field = new javax.swing.JTextField();
        addressLabel = new javax.swing.JLabel();
        addressLine2Field = new javax.swing.JTextField();
        addressLine3Field = new javax.swing.JTextField();
        productLabel = new javax.swing.JLabel();
        flatironsCheckBox = new javax.swing.JCheckBox();
        scrollPane = new javax.swing.JScrollPane();
        descriptionPane = new javax.swing.JTextPane();
        eulaLabel = new javax.swing.JLabel();
        eulaButton = new javax.swing.JButton();

        cancelButton.setText("Cancel");
        // Each button reacts through mouseClicked of a MouseAdapter rather than an action
        // listener, so the handler runs on a mouse press and release over the button.
        cancelButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onCancelClicked(evt);
            }
        });

        okButton.setText("OK");
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onOkClicked(evt);
            }
        });

        contactNameLabel.setText("Contact Name*");

        emailLabel.setText("Email Address*");

        phoneLabel.setText("Phone Number*");

        companyLabel.setText("Company Name*");

        addressLabel.setText("Company Address*");

        productLabel.setText("Do you currently use any products from Example Survey, Inc. ?");

        // The checked state becomes record.flatironsOptIn when the form is saved.
        flatironsCheckBox.setText("Flatirons Refraction Statics");

        // The vertical layout fixes the scroll pane at 72 pixels tall, so longer text scrolls
        // instead of growing the dialog.
        descriptionPane.setText("Please take a moment to tell us about yourself before connecting to our public license server.  Any fields marked with an (*) are required.  Please fix fields marked in red before submitting.");
        scrollPane.setViewportView(descriptionPane);

        eulaLabel.setForeground(new java.awt.Color(250, 25, 14));
        eulaLabel.setText("BY CLICKING OK, YOU AGREE TO OUR END USER LICENSE AGREEMENT (EULA)");

        eulaButton.setText("View EULA");
        eulaButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onViewEulaClicked(evt);
            }
        });

        // GroupLayout needs every component placed in both the horizontal and the vertical group;
        // a component added to only one makes layout fail with an exception.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Description, labels and EULA notice span the full width; contact and email form a left
        // column whose email field is fixed at 243 pixels, with phone and company to its right.
        // 32767 lets a component or gap stretch without limit, so the gap between View EULA and OK
        // pushes OK and Cancel to the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup().addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(scrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, 32767)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(addressLabel)
                                                        .addComponent(productLabel)
                                                        .addComponent(flatironsCheckBox))
                                                .addGap(0, 0, 32767))
                                        .addComponent(eulaLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 533, 32767)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(eulaButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED,
                                                        javax.swing.GroupLayout.DEFAULT_SIZE, 32767)
                                                .addComponent(okButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cancelButton))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                                                .addComponent(contactField, javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addComponent(emailLabel, javax.swing.GroupLayout.Alignment.LEADING)
                                                                .addComponent(emailField, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                        243, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(contactNameLabel))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                                        .addComponent(phoneLabel)
                                                                        .addComponent(companyLabel))
                                                                .addGap(134, 134, 134))
                                                        .addComponent(companyField)
                                                        .addComponent(phoneField, javax.swing.GroupLayout.Alignment.TRAILING)))
                                        .addComponent(addressLine1Field)
                                        .addComponent(addressLine2Field)
                                        .addComponent(addressLine3Field, javax.swing.GroupLayout.Alignment.TRAILING)).addContainerGap()));
        // Rows run top to bottom: description, contact beside company, email beside phone, the
        // three address lines, the product question, the checkbox, the EULA notice, then the three
        // buttons aligned on their text baseline. The EULA label may grow from 24 pixels to take
        // up extra height.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap()
                                .addComponent(scrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(contactNameLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(contactField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(companyLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(companyField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(emailLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(emailField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(phoneLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(phoneField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                                        javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addressLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addressLine1Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addressLine2Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(addressLine3Field, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(productLabel)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(flatironsCheckBox)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(eulaLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 24, 32767)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(cancelButton)
                                        .addComponent(okButton)
                                        .addComponent(eulaButton)).addContainerGap()));
    }

    // Event Handlers |/----------------------------------------------------------------/
    private void onCancelClicked(MouseEvent e){
        // Ends the whole application with exit status 2 rather than just closing the dialog, so no
        // code after the modal dialog call runs.
        System.exit(2);
    }
    /**
     * validate data and then if ok, save it into the record and hide the dialog
     */
    private void onOkClicked(MouseEvent e){

        try{
            // When any field fails, nothing is saved and the window stays open; the pink
            // backgrounds show the user what to fix.
            if(validateFields()) {
                saveToRecord();
                // Hiding the modal dialog makes the setVisible(true) call in
                // RegistrationRecord.showRegistrationDialog return to its caller. The record is
                // already updated by this point, so an error here still leaves the new values
                // saved.
                Window win = SwingUtilities.getWindowAncestor(this);
                win.setVisible(false);
            }
        }catch (Exception ex){
            // Any exception is reported and the dialog is left as it is, so the user can try
            // again.
            ExceptionLog.report(ex);
        }
    }
    private void onViewEulaClicked(MouseEvent e){
        // Without desktop support the button does nothing at all.
        if(Desktop.isDesktopSupported()) {
            try{
                // The EULA is packaged as a resource; it is copied out to a temporary file because
                // Desktop.open needs a real file. A null result skips opening without any message.
                File eulaFile = PecosFileUtils.extractResourceToTempFile("XTG_EULA_2015.pdf");
                if(eulaFile != null)  Desktop.getDesktop().open(eulaFile);
            }catch (Exception ex){
                ExceptionLog.report(ex);
            }
        }
    }
    // Private Methods ------------------------------------------------------------------
    /**
     * save fields into the record object
     */
    private void saveToRecord() throws Exception{
        // The three lines are joined with a comma and a space even when some are blank, e.g. "1
        // Elm St", "", "Springfield" becomes "1 Elm St, , Springfield".
        record.address      = addressLine1Field.getText()
                              + ", " + addressLine2Field.getText()
                              + ", " + addressLine3Field.getText();
        // Text is stored as typed, without trimming; validateFields has already passed it.
        record.companyName  = companyField.getText();
        record.contactName  = contactField.getText();
        record.email        = emailField.getText();
        record.macAddress   = phoneField.getText();
        record.flatironsOptIn = flatironsCheckBox.isSelected();

    }
    /**
     * validate the data fields.  Shows red background on invalid fields
     * @return true for valid fields
     */
    private Boolean validateFields(){
        // Company and contact need at least 2 characters; spaces count as characters, so two
        // spaces pass.
        if(    !companyField.getText().isEmpty() &&  companyField.getText().length()>=2
                )  setFieldValid(companyField, true);
        else setFieldValid(companyField, false);

        if(    !contactField.getText().isEmpty() &&  contactField.getText().length()>=2
                )  setFieldValid(contactField, true);
        else setFieldValid(contactField, false);

        if(    !emailField.getText().isEmpty() &&  emailField.getText().length()>=5
                && emailField.getText().contains("@")
                && emailField.getText().contains(".")
                )  setFieldValid(emailField, true);
        else setFieldValid(emailField, false);

        // Letters, spaces, *, #, parentheses and hyphens are stripped first, and what remains must
        // be at least 6 characters, all digits. "(555) 123-4567" becomes "5551234567" and passes;
        // "+1 555 0100" keeps the plus sign and fails.
        String phoneNumber = phoneField.getText().replaceAll("[A-Za-z *#()-]+", "");
        if(    !phoneNumber.isEmpty()
                &&  phoneNumber.length()>=6
                && phoneNumber.matches("[0-9]+")) {
            setFieldValid(phoneField, true);
        }
        else setFieldValid(phoneField, false);


        // The three address lines are judged together. Joined without separators, the text must
        // reach 16 characters and contain a digit: "12 Main St" plus "Springfield" gives 21
        // characters with digits and passes. All three fields then get the same color.
        String address = addressLine1Field.getText() + addressLine2Field.getText() + addressLine3Field.getText();
        if(    !address.isEmpty()
                &&  address.length()>=16
                && address.matches(".*[0-9].*")) {
            setFieldValid(addressLine1Field, true);
            setFieldValid(addressLine2Field, true);
            setFieldValid(addressLine3Field, true);
        }
        else{
            setFieldValid(addressLine1Field, false);
            setFieldValid(addressLine2Field, false);
            setFieldValid(addressLine3Field, false);
        }
        // Every field is colored before this check, so all failures show at once instead of
        // stopping at the first. Only the first address field is tested because all three share
        // one result. Each test compares by reference against errorColor.
        if(        companyField.getBackground() != errorColor
                && contactField.getBackground() != errorColor
                && emailField.getBackground() != errorColor
                && phoneField.getBackground() != errorColor
                && addressLine1Field.getBackground() != errorColor
                )
            return true;
        return false;

    }
    /**
     * show field highlighted to communicate validity
     * @param theField the field being set
     * @param isValid valid or not
     */
    private void setFieldValid(javax.swing.JTextField theField, Boolean isValid){
        // A null field is ignored instead of failing.
        if(theField == null)return;
        // Valid fields are set back to white, which clears the pink left by an earlier failed
        // attempt.
        Color color = Color.WHITE;
        if(!isValid)
            color = errorColor;
        theField.setBackground(color);
    }
}
