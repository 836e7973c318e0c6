/*
 * Builds a Swing panel that collects first and last name, email, serial number, a three-part
 * product key and an agreement checkbox, then copies them into an InfoCookie supplied by the
 * caller. Label and button texts, a resource name, key separators and two validation patterns all
 * come from a static table that the class initializer rebuilds from packed character data before
 * any instance exists. Clicking OK runs checkFieldStatus, which tints fields and reports whether
 * any stayed pink; on success saveToCookie fills the cookie and the enclosing window is hidden.
 * Cancel ends the process, and the EULA button extracts a resource to a temporary file and opens
 * it with the desktop handler.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Window;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class RegistrationDlg extends javax.swing.JPanel {

	/**
	 * Background tint for a field that failed validation; checkFieldStatus compares backgrounds
	 * against this exact object, so setFieldStatus must keep assigning it rather than an equal new
	 * Color.
	 */
	private final Color invalidColor = Color.pink;	
	/**
	 * Caller-owned record that saveToCookie writes into; the constructor assigns it after the
	 * components are built, and nothing here reads it back.
	 */
	private InfoCookie cookie = null;

    /**
     * Text table read by index from initComponents, the EULA handler, saveToCookie and
     * checkFieldStatus; the static initializer fills its slots in the order the chunks are
     * unpacked.
     */
    private static final String[] strings;

	static {
		// Eighteen slots, one per unpacked chunk; count advances once per chunk across both
		// passes, so the packed data must produce no more than eighteen chunks in total.
		final String[] decodedStrings = new String[18];
		int count = 0;
		String decodedContent = "";
		int contentLength = "".length();
		int chunkLength = 6;
		// Starting one before the data lets the increment at the top of the loop land on index 0,
		// and on later rounds step past the length character that sits between chunks.
		int position = -1;
		int mask = 113;
		boolean secondPart = false;

		// Two packed tables; each chunk is followed by the length of the next one
		while (true) {
			position++;
			final char[] output = decodedContent.substring(position,
					position + chunkLength).toCharArray();

			for (int i = 0; output.length > i; i++) {
				final char c = output[i];
				int temp2;

				// Each character is XORed with the pass mask and with a key picked by its index
				// within the chunk modulo 7; for example, the character at index 8 uses the case-1
				// key because 8 % 7 == 1, so the key sequence restarts every seven characters.
				switch (i % 7) {
				case 0:
					temp2 = 52;
					break;
				case 1:
					temp2 = 32;
					break;
				case 2:
					temp2 = 104;
					break;
				case 3:
					temp2 = 89;
					break;
				case 4:
					temp2 = 12;
					break;
				case 5:
					temp2 = 83;
					break;
				default:
					temp2 = 45;
					break;
				}

				// XOR with the same two values undoes itself, so applying this step to the output
				// again would give back the packed characters.
				output[i] = (char) (c ^ (mask ^ temp2));
			}
			// Interning makes each entry share the JVM string pool instance for equal text.
			decodedStrings[count++] = new String(output).intern();

			// After the chunk, position points at the character holding the next chunk's length;
			// its char value is used directly as that length, and the increment at the loop top
			// then skips it.
			position = position + chunkLength;
			if (position < contentLength) {
				chunkLength = decodedContent.charAt(position);
				continue;
			}
			// When the first pass runs out of data, the second pass restarts with its own data, a
			// first-chunk length of 15 and mask 60; the flag ends the loop when the second pass
			// runs out in turn.
			if (secondPart) {
				break;
			}
			decodedContent = "";
			contentLength = "".length();
			chunkLength = 15;
			position = -1;
			mask = 60;
			secondPart = true;
		}
		strings = decodedStrings;
	}

	/** Creates new form RegistrationDlg */
	public RegistrationDlg(InfoCookie info) {
		// Components are created and wired first; the cookie is only needed later, when OK is
		// clicked.
		initComponents();
		cookie = info;
	}
	private javax.swing.JButton cancelButton;
	private javax.swing.JCheckBox agreeCheckBox;
	private javax.swing.JLabel agreeLabel;
	private javax.swing.JLabel emailLabel;
	private javax.swing.JTextField emailField;
	private javax.swing.JButton eulaButton;
	private javax.swing.JLabel errorLabel;
	private javax.swing.JTextField firstNameField;
	private javax.swing.JLabel firstNameLabel;
	private javax.swing.JLabel serialLabel;
	private javax.swing.JTextField serialField;
	private javax.swing.JTextField lastNameField;
	private javax.swing.JLabel lastNameLabel;
	private javax.swing.JScrollPane messageScrollPane;
	private javax.swing.JTextPane messageTextPane;
	private javax.swing.JButton okButton;
	private javax.swing.JTextField productKeyPart1Field;
	private javax.swing.JTextField productKeyPart2Field;
	private javax.swing.JTextField productKeyPart3Field;
	private javax.swing.JLabel productKeyLabel;

	private void initComponents() {
		cancelButton = new javax.swing.JButton();
		okButton = new javax.swing.JButton();
		lastNameLabel = new javax.swing.JLabel();
		lastNameField = new javax.swing.JTextField();
		emailLabel = new javax.swing.JLabel();
		emailField = new javax.swing.JTextField();
		serialLabel = new javax.swing.JLabel();
		serialField = new javax.swing.JTextField();
		firstNameLabel = new javax.swing.JLabel();
		firstNameField = new javax.swing.JTextField();
		productKeyPart1Field = new javax.swing.JTextField();
		productKeyLabel = new javax.swing.JLabel();
		productKeyPart2Field = new javax.swing.JTextField();
		productKeyPart3Field = new javax.swing.JTextField();
		agreeLabel = new javax.swing.JLabel();
		agreeCheckBox = new javax.swing.JCheckBox();
		messageScrollPane = new javax.swing.JScrollPane();
		messageTextPane = new javax.swing.JTextPane();
		errorLabel = new javax.swing.JLabel();
		eulaButton = new javax.swing.JButton();

		// Each button reacts through mouseClicked, so only a mouse click triggers it; keyboard
		// activation of a JButton fires action events, which nothing here listens for.
		cancelButton.setText(strings[0]);
		cancelButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				m_btnCancelMouseClicked(evt);
			}
		});

		okButton.setText(strings[15]);
		okButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				m_btnOKMouseClicked(evt);
			}
		});

		lastNameLabel.setText(strings[7]);

		emailLabel.setText(strings[2]);

		serialLabel.setText(strings[6]);

		firstNameLabel.setText(strings[3]);

		productKeyLabel.setText(strings[14]);

		agreeLabel.setText(strings[9]);

		agreeCheckBox.setText(strings[12]);

		messageTextPane.setText(strings[8]);
		messageScrollPane.setViewportView(messageTextPane);

		// The error label gets a fixed red foreground, and its text comes from slot 13 of the
		// table.
		errorLabel.setForeground(new java.awt.Color(250, 25, 14));
		errorLabel.setText(strings[13]);

		eulaButton.setText(strings[1]);
		eulaButton.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				m_btnEULAMouseClicked(evt);
			}
		});

		// Horizontally, the message pane, error label and three key fields span the full width;
		// the button row pushes EULA left and OK and Cancel right; below, last name and email form
		// a left column with the email field held at 243 px, and first name and serial form a
		// right column.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(
														messageScrollPane,
														GroupLayout.PREFERRED_SIZE,
														0, Short.MAX_VALUE)
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																				.addComponent(
																						productKeyLabel)
																				.addComponent(
																						agreeLabel)
																				.addComponent(
																						agreeCheckBox))
																.addGap(
																		0,
																		0,
																		Short.MAX_VALUE))
												.addComponent(
														errorLabel,
														GroupLayout.DEFAULT_SIZE,
														533,
														Short.MAX_VALUE)
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout.createSequentialGroup()
																.addComponent(
																		eulaButton)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE)
																.addComponent(
																		okButton)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		cancelButton))
												.addGroup(
														layout.createSequentialGroup()
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																				.addGroup(
																						layout.createParallelGroup(
																								GroupLayout.Alignment.TRAILING,
																								false)
																								.addComponent(
																										lastNameField,
																										GroupLayout.Alignment.LEADING)
																								.addComponent(
																										emailLabel,
																										GroupLayout.Alignment.LEADING)
																								.addComponent(
																										emailField,
																										GroupLayout.Alignment.LEADING,
																										GroupLayout.PREFERRED_SIZE,
																										243,
																										GroupLayout.PREFERRED_SIZE))
																				.addComponent(
																						lastNameLabel))
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addGroup(
																		layout.createParallelGroup(
																				GroupLayout.Alignment.LEADING)
																				.addGroup(
																						layout.createSequentialGroup()
																								.addGroup(
																										layout.createParallelGroup(
																												GroupLayout.Alignment.LEADING)
																												.addComponent(
																														serialLabel)
																												.addComponent(
																														firstNameLabel))
																								.addGap(
																										134,
																										134,
																										134))
																				.addComponent(
																						firstNameField)
																				.addComponent(
																						serialField,
																						GroupLayout.Alignment.TRAILING)))
												.addComponent(
														productKeyPart1Field)
												.addComponent(
														productKeyPart2Field)
												.addComponent(
														productKeyPart3Field,
														GroupLayout.Alignment.TRAILING))
								.addContainerGap()));
		// Vertically, the message pane is fixed at 72 px, followed by the name row pair, the email
		// and serial row pair, the key label and its three stacked fields, the agreement label and
		// checkbox, then the error label, which takes any spare height from a preferred 24 px, and
		// finally the buttons aligned on their text baseline.
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addComponent(messageScrollPane,
										GroupLayout.PREFERRED_SIZE, 72,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.TRAILING)
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		lastNameLabel)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		lastNameField,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		firstNameLabel)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		firstNameField,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		emailLabel)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		emailField,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		serialLabel)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		serialField,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(productKeyLabel)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(productKeyPart1Field,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(productKeyPart2Field,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(productKeyPart3Field,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(agreeLabel)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(agreeCheckBox)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(errorLabel,
										GroupLayout.DEFAULT_SIZE, 24,
										Short.MAX_VALUE)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(cancelButton)
												.addComponent(okButton)
												.addComponent(eulaButton))
								.addContainerGap()));
	}

	private void m_btnCancelMouseClicked(java.awt.event.MouseEvent evt) {
		// Status 2 ends the whole JVM, not just this panel, and nothing is written to the cookie.
		System.exit(2);
	}

	private void m_btnOKMouseClicked(java.awt.event.MouseEvent evt) {
		try {
			// Validation runs before saving so the cookie is only filled when checkFieldStatus
			// reports true; the Boolean is unboxed by the if below.
			final Boolean fieldStatus = checkFieldStatus();

			// If all is good data validation - save, exit.
			if (fieldStatus) {
				saveToCookie();

				// If the panel is not inside a window the ancestor is null and setVisible throws;
				// the catch passes that to ExceptionMonitor, with the cookie already filled.
				final Window topLevel = SwingUtilities.getWindowAncestor(this);
				// Hiding rather than disposing keeps the window reusable; if it is a modal dialog,
				// hiding it returns control to the code that showed it.
				topLevel.setVisible(false);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private void m_btnEULAMouseClicked(java.awt.event.MouseEvent evt) {
		// On platforms without Desktop support the click does nothing.
		if (Desktop.isDesktopSupported()) {
			try {
				// The resource named in slot 5 is copied to a temporary file; a null result means
				// nothing is opened and no error is recorded.
				final File file = Tools_FileSystem
						.createTempFileFromResource(strings[5]);

				try {
					if (file != null) {
						Desktop.getDesktop().open(file);
					}
				} catch (final Exception ex) {
					// unwrap returns the same exception, so this rethrow just hands it to the
					// outer catch, which records it with ExceptionMonitor.
					throw unwrap(ex);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	private void saveToCookie() throws Exception {
		// The key is stored as the three parts exactly as typed, joined by the separators in slots
		// 10 and 11, without the character stripping applied during validation.
		cookie.note = productKeyPart1Field.getText() + strings[10]
				+ productKeyPart2Field.getText() + strings[11]
				+ productKeyPart3Field.getText();
		cookie.labelFirst = firstNameField.getText();
		cookie.labelSecond = lastNameField.getText();
		cookie.labelThird = emailField.getText();
		cookie.labelFourth = serialField.getText();
		// checkFieldStatus never looks at the checkbox, so flagged can be saved as false.
		cookie.flagged = agreeCheckBox.isSelected();
	}


	private Boolean checkFieldStatus() {
		String fieldText = null;
		// This flag decides whether validation failures stay visible and block saving.
		final boolean isDebug = Environment.isDebug();

		// FirstName
		if (firstNameField.getText().isEmpty()
				|| firstNameField.getText().length() < 2) {
			// A failing field is first tinted pink, but outside debug mode it is immediately
			// repainted white, so only debug runs keep the mark and make the method return false;
			// for example, a first name of "A" has length 1, which is under 2, and stays pink only
			// in debug mode.
			setFieldStatus(firstNameField, false);

			if (!isDebug) {
				setFieldStatus(firstNameField, true);
			}
		} else {
			setFieldStatus(firstNameField, true);
		}

		// LastName
		if (lastNameField.getText().isEmpty()
				|| lastNameField.getText().length() < 2) {
			setFieldStatus(lastNameField, false);

			if (!isDebug) {
				setFieldStatus(lastNameField, true);
			}
		} else {
			setFieldStatus(lastNameField, true);
		}

		// Email
		if (emailField.getText().isEmpty()
				|| emailField.getText().length() < 5
				|| !emailField.getText().contains("")
				|| !emailField.getText().contains("")) {

			setFieldStatus(emailField, false);

			if (!isDebug) {
				setFieldStatus(emailField, true);
			}
		} else {
			setFieldStatus(emailField, true);
		}

		// Serial Number
		fieldText = serialField.getText().replaceAll(strings[16], "");
		// Characters matching the pattern in slot 16 are removed first; if five or fewer remain,
		// the length test fails before the pattern in slot 4 is tried.
		if (fieldText.isEmpty() || fieldText.length() < 6
				|| !fieldText.matches(strings[4])) {
			setFieldStatus(serialField, false);

			if (!isDebug) {
				setFieldStatus(serialField, true);
			}
		} else {
			setFieldStatus(serialField, true);
		}

		// Product Key Field
		fieldText = productKeyPart1Field.getText()
				+ productKeyPart2Field.getText()
				+ productKeyPart3Field.getText();
		if (fieldText.isEmpty() || fieldText.length() < 16
				|| !fieldText.matches(strings[17])) {
			setFieldStatus(productKeyPart1Field, false);
			setFieldStatus(productKeyPart2Field, false);
			setFieldStatus(productKeyPart3Field, false);

			if (!isDebug) {
				setFieldStatus(productKeyPart1Field, true);
				setFieldStatus(productKeyPart2Field, true);
				setFieldStatus(productKeyPart3Field, true);
			}
		} else {
			setFieldStatus(productKeyPart1Field, true);
			setFieldStatus(productKeyPart2Field, true);
			setFieldStatus(productKeyPart3Field, true);
		}

		// Checking only the first key field is enough because the three key fields are always
		// tinted together.
		boolean returnVal = true;
		// This reference comparison relies on getBackground returning the same Color object that
		// setFieldStatus stored.
		if (firstNameField.getBackground() == invalidColor
				|| lastNameField.getBackground() == invalidColor
				|| emailField.getBackground() == invalidColor
				|| serialField.getBackground() == invalidColor
				|| productKeyPart1Field.getBackground() == invalidColor) {

			returnVal = false;
		}

		return returnVal;
	}

	private void setFieldStatus(JTextField field, Boolean status) {
		// A null field is ignored rather than tinted.
		if (field == null) {
			return;
		}

		// true gives white and false gives the shared invalidColor, which is the only value
		// checkFieldStatus treats as a failure.
		final Color fieldColor = status ? Color.WHITE : invalidColor;
		field.setBackground(fieldColor);
	}

	/**
	 * Returns its argument unchanged, so callers rethrow the original exception as it was caught.
	 */
	private static Exception unwrap(final Exception ex) {
		return ex;
	}
}
