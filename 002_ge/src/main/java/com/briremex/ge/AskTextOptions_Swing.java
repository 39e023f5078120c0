/*
 * Shows a modal Swing dialog that edits a TextOptions object: font name, size, bold, italic,
 * anti-aliasing and letter spacing. Unless it is limited to the window, it also asks which target
 * the options apply to: the window, the data panes or the selected column. The static entry point
 * builds a fresh dialog and calls ask. Ask copies the options into the controls, blocks on the
 * modal dialog, and writes the controls back only when OK closed it. The OK and Cancel listeners
 * share the result field with ask, and a font-name listener keeps the letter-spacing box in step
 * with whether the chosen font is monospaced.
 */
package com.briremex.ge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;

public class AskTextOptions_Swing {

   /**
    * These stay null when the dialog is built with windowOnly, so every use of them is guarded by
    * that same flag.
    */
   protected JRadioButton windowRB, dataPaneRB, columnRB;
   protected JComboBox fontNameCB;
   protected JComboBox fontSizeCB;
   protected JCheckBox antiAliasedCB, letterspacedCB, boldCB, italicCB;
   protected JLabel notMonospacedLabel;

   protected JDialog dialog;
   /**
    * Set by the OK and Cancel listeners and read by ask after the modal dialog returns.
    */
   private boolean result;

   public static boolean askTextOptions(Frame frame, TextOptions textOptions, boolean windowOnly)
   {
      // Locate and create main dialog.
      //
      AskTextOptions_Swing askTextOptions;
      // A new dialog is built for each call, so no state carries over; windowOnly must be the same
      // here and in ask, since ask touches the radio buttons only when it is false.
      askTextOptions = new AskTextOptions_Swing(frame, windowOnly);
       return askTextOptions.ask(textOptions, windowOnly);

   }



   //////////////////////
   // Non-public part. //
   //////////////////////

   protected AskTextOptions_Swing(Frame frame, boolean windowOnly)
   {

      // JPanel on which the dialog components are positioned.
      //
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();


      {
         gbc.gridx = 0; gbc.gridy = 0;
         gbc.weightx = 0.0; gbc.weighty = 0.0;
         gbc.gridwidth = 2; gbc.gridheight = 1;
         gbc.fill = GridBagConstraints.BOTH;
         gbc.anchor = GridBagConstraints.WEST;
         gbc.insets = new Insets(14, 20, 2, 20);
         // Row 0 holds the heading across both columns; without windowOnly the three target radio
         // buttons fill rows 1 to 3 in the right column.
         if (windowOnly) {
            panel.add(new JLabel("Set text options for window:"), gbc);
         }
         else {
            panel.add(new JLabel("Set text options for:"), gbc);

            gbc.gridx = 1; gbc.gridy++;
            gbc.gridwidth = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(2, 0, 0, 20);
            windowRB = new NoFocus.RadioButton("Window");
            panel.add(windowRB, gbc);

            gbc.gridy++;
            dataPaneRB = new NoFocus.RadioButton("Data panes");
            panel.add(dataPaneRB, gbc);

            gbc.gridy++;
            columnRB = new NoFocus.RadioButton("Selected data column");
            panel.add(columnRB, gbc);


         }
      
         // The warning lands on row 1 with windowOnly, or on row 4 otherwise, just under whatever
         // was placed last.
         gbc.gridx = 1; gbc.gridy++;
         notMonospacedLabel = new JLabel("Not monospaced");
         notMonospacedLabel.setForeground(Color.red);
         gbc.fill = GridBagConstraints.NONE;
         gbc.anchor = GridBagConstraints.SOUTHEAST;
         panel.add(notMonospacedLabel, gbc);

         //Group the radio buttons.
         ButtonGroup buttonGroup = new ButtonGroup();
         // ButtonGroup ignores null buttons, so these calls do nothing when windowOnly left the
         // radio buttons unset; otherwise they make the three targets mutually exclusive.
         buttonGroup.add(windowRB);
         buttonGroup.add(dataPaneRB);
         buttonGroup.add(columnRB);

         gbc.gridx = 0;
         // Blank filler in the left column of the warning's row.
         panel.add(new JLabel(" "), gbc);

      }

      {

         gbc.gridx = 0; gbc.gridy++;
         gbc.gridwidth = 1;
         gbc.insets = new Insets(2, 30, 0, 8);
         gbc.fill = GridBagConstraints.VERTICAL;
         gbc.anchor = GridBagConstraints.EAST;
         panel.add(new JLabel("Font"), gbc);
         gbc.gridx = 1;
         gbc.insets = new Insets(2, 0, 0, 20);
         gbc.fill = GridBagConstraints.BOTH;
         gbc.anchor = GridBagConstraints.WEST;
         fontNameCB = new JComboBox(AskPrefs_Swing.fonts);

         panel.add(fontNameCB, gbc);
         // Flag fonts that are not monospaced; letter spacing needs monospace.
         //
         fontNameCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Measures "M" and "i" in a plain 12-point instance of the selected font, with no
               // anti-aliasing or fractional metrics.
               Font testFont = new Font( (String) fontNameCB.getSelectedItem(), Font.PLAIN, 12);
               FontRenderContext frc = new FontRenderContext(null, /* antiAliased */ false, /* fractionalMetrics */ false);
               // Widths are truncated to whole units before comparing, so 7.2 and 7.8 both give 7
               // and count as equal, while a proportional font with M at 10 and i at 3 fails the
               // test.
               int emWidth = (int) testFont.getStringBounds("M", frc).getWidth();
               int eyeWidth = (int) testFont.getStringBounds("i", frc).getWidth();
               boolean monospaced = (emWidth == eyeWidth);

               notMonospacedLabel.setVisible(!monospaced);

               // Letter spacing is offered only for monospaced fonts, and the box is unchecked as
               // it is disabled so that a greyed-out choice is not written back on OK.
               if (monospaced) {
                  letterspacedCB.setEnabled(true);
               }
               else {
                  letterspacedCB.setEnabled(false);
                  letterspacedCB.setSelected(false);
               }
            }
         });

         gbc.gridx = 0; gbc.gridy++;
         gbc.insets = new Insets(2, 20, 0, 8);
         gbc.fill = GridBagConstraints.VERTICAL;
         gbc.anchor = GridBagConstraints.EAST;
         panel.add(new JLabel("Size"), gbc);
         gbc.gridx = 1;
         gbc.insets = new Insets(2, 0, 0, 20);
         gbc.fill = GridBagConstraints.VERTICAL;
         gbc.anchor = GridBagConstraints.WEST;
         // Every entry is a decimal integer string, which lets ask turn the selection back into a
         // number with Integer.parseInt.
         String[] sizes = {"9", "10", "11", "12", "13", "14", "15", "16", "18", "20", "22", "24", "36", "48"};
         fontSizeCB = new JComboBox(sizes);
         
         // Ensure that 9..48 fits without scrolling.
         //
         fontSizeCB.setMaximumRowCount(14);

         panel.add(fontSizeCB, gbc);

      }

      {
         gbc.gridx = 0; gbc.gridy++;
         gbc.insets = new Insets(8, 20, 0, 8);
         gbc.fill = GridBagConstraints.VERTICAL;
         gbc.anchor = GridBagConstraints.EAST;
         panel.add(new JLabel("Style"), gbc);
         gbc.gridx = 1;
         gbc.insets = new Insets(2, 0, 0, 20);
         gbc.anchor = GridBagConstraints.WEST;
         boldCB = new NoFocus.CheckBox("Bold");

         panel.add(boldCB, gbc);

         gbc.gridy++;
         gbc.insets = new Insets(2, 0, 0, 20);
         gbc.anchor = GridBagConstraints.WEST;
         italicCB = new NoFocus.CheckBox("Italic");
         panel.add(italicCB, gbc);

         gbc.gridy++;
         gbc.insets = new Insets(2, 0, 0, 20);
         antiAliasedCB = new NoFocus.CheckBox("Anti-aliased");
         panel.add(antiAliasedCB, gbc);

         gbc.gridy++;
         gbc.insets = new Insets(2, 0, 0, 20);
         letterspacedCB = new NoFocus.CheckBox("Adjust letter spacing");
         panel.add(letterspacedCB, gbc);
      }

      {
         gbc.gridx = 0; gbc.gridy++;
         // Vertical weight 1 gives any spare height to the button row, and the southeast anchor
         // keeps the buttons in the bottom right corner.
         gbc.weightx = 0.0; gbc.weighty = 1.0;
         gbc.gridwidth = 2;
         gbc.insets = new Insets(16, 20, 20, 20);
         gbc.anchor = GridBagConstraints.SOUTHEAST;
         Box buttonBox = Box.createHorizontalBox();

         NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
         NoFocus.Button okButton = new NoFocus.Button("OK");

         okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Hiding the modal dialog releases the show call that is blocked in ask, which then
               // reads this flag.
               result = true;
               dialog.hide();
            }
         });
         cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               result = false;
               dialog.hide();
            }
         });
         buttonBox.add(Box.createHorizontalGlue());
         buttonBox.add(cancelButton);
         buttonBox.add(Box.createHorizontalStrut(12));
         buttonBox.add(okButton);
         panel.add(buttonBox, gbc);

         JButton defaultButton = okButton;

         // Create dialog.
         //
         dialog = new JDialog(frame, "Set Text Options", /* modal */ true);
         dialog.getContentPane().add(panel, "Center");
         dialog.getContentPane().add(new NoBoxesCanvas(), "East");

         // Center dialog.
         //
         dialog.pack();
         AppGE_Swing.centerWindow(dialog);

         dialog.setResizable(false);

         // Add default button
         JRootPane rootPane = dialog.getRootPane();
         // Pressing Enter triggers OK through the root pane's default button.
         rootPane.setDefaultButton(defaultButton);

         // Cancel button clears the default button when pressed.
         //
         cancelButton.clearDefaultWhenPressed(rootPane, defaultButton);
      }
   }

   /**
    * Returns true only when OK closed the dialog; on Cancel, or when the window is closed some
    * other way, result keeps its preset false and textOptions is left untouched.
    */
   public boolean ask(TextOptions textOptions, boolean windowOnly) {

      // Load dialog fields from text options.
      //
      if (!windowOnly) {
         windowRB.setSelected(textOptions.forWindow);
         dataPaneRB.setSelected(textOptions.forDataPane);
         columnRB.setSelected(textOptions.forDataColumn);
      }
      fontNameCB.setSelectedItem(textOptions.fontName);
      // The size is matched as a string; a non-editable combo box keeps its current selection when
      // the value is not in the list, so a size such as 17 leaves the previous choice showing.
      fontSizeCB.setSelectedItem(Integer.toString(textOptions.fontSize));

      boldCB.setSelected(textOptions.bold);
      italicCB.setSelected(textOptions.italic);
      antiAliasedCB.setSelected(textOptions.antiAliased);
      letterspacedCB.setSelected(textOptions.letterspaced);

      // Preset cancel result.
      //
      result = false;

      // Show dialog.
      //
      dialog.show();

      // Update text options with dialog field values when user
      // committed changes with OK button.
      //
      if (result) {

         // Targets are written back only when the radio buttons exist.
         if (!windowOnly) {
            textOptions.forWindow = windowRB.isSelected();
            textOptions.forDataPane = dataPaneRB.isSelected();
            textOptions.forDataColumn = columnRB.isSelected();
         }
         textOptions.fontName = (String) fontNameCB.getSelectedItem();
         String fontSizeStr = (String) fontSizeCB.getSelectedItem();
         textOptions.fontSize = Integer.parseInt(fontSizeStr);
         textOptions.bold = boldCB.isSelected();
         textOptions.italic = italicCB.isSelected();
         textOptions.antiAliased = antiAliasedCB.isSelected();
         textOptions.letterspaced = letterspacedCB.isSelected();
      }

      return result;
   }
}
