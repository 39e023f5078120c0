/*
 * Shows a modal preferences dialog that copies values from a Prefs object into Swing controls,
 * lets the user edit them, and copies them back only when OK is pressed. The constructor builds
 * the layout once, and the controls hold no preference values until setupFromPrefs runs. ask()
 * loads the controls through the write*Property helpers, blocks in the modal show, then saves
 * through the read*Property helpers if OK was chosen. The heap slider's range, tick spacing and
 * labels depend on userMem and the "heap can exceed RAM" checkbox, and its change listener rounds
 * every value to a minor tick within MIN_HEAP..MAX_HEAP. A static location carries the dialog's
 * screen position from one instance to the next.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AskPrefs_Swing {
			
	/**
	 * Heap bounds in MB that the slider listener clips to. MAX_SLIDER is the slider maximum when
	 * the heap may exceed RAM, so positions between 2016 and 2048 can be dragged to but are pulled
	 * back to 2016.
	 */
	protected final int MIN_HEAP = 32;
	protected final int MAX_HEAP = 2016;
	protected final int MAX_SLIDER = 2048;
	protected final boolean ASK_JAVA_VERSION = false;

	/**
	 * Shared by every instance. It is computed on the first build and then replaced with the
	 * dialog's last position each time ask returns, so the next dialog reopens where the user left
	 * it.
	 */
	protected static Point location = null;
	
    /**
     * Font families are read once, at class load, and become the entries of fontNameCB.
     */
    public static final String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    
	protected Prefs prefs = null;
	
	/**
	 * Physical memory in MB, taken from the "userMem" preference and rounded down to a multiple of
	 * 32. It caps the slider when the heap may not exceed RAM and decides which values and labels
	 * turn blue.
	 */
	protected int userMem;

	protected JCheckBox showOpenAtStartupCB;
	protected JCheckBox printInColorCB;
	protected JCheckBox useKRBracketsCB;
	protected JCheckBox leftJustNumbersCB;

	protected JComboBox fontNameCB;
	protected JComboBox fontSizeCB;
	protected JCheckBox antiAliasedCB;
	protected JCheckBox letterspacedCB;
	protected JLabel notMonospacedLabel;
       
	protected JLabel heapSizeLabel;
	protected JSlider heapSlider = null;
	protected JCheckBox heapCanExceedRAMCB = null;
    
	protected JComboBox javaVersionCB = null;

	protected NoFocus.ColorButton labelButton;
	protected NoFocus.ColorButton invalidButton;
	protected NoFocus.ColorButton dimButton;
	protected NoFocus.ColorButton markedButton;
    
	protected NoFocus.CheckBox labelUnderlineCB;
	protected NoFocus.CheckBox invalidUnderlineCB;
	protected NoFocus.CheckBox dimUnderlineCB;
	protected NoFocus.CheckBox markedUnderlineCB;

	protected JLabel defaultStructLabel = null;
	
	protected JDialog dialog;
	
	/**
	 * When false, the heap slider and its checkbox are disabled but are still loaded and saved
	 * like the other controls.
	 */
	private static boolean canSetHeap = false;

	/**
	 * Set by the OK and Cancel listeners and read by ask after the modal show returns.
	 */
	private boolean result;
	
	/**
	 * While true, the close box beeps instead of disposing the dialog.
	 */
	protected boolean askingFile = false;
	    static {
	    	canSetHeap = Platform.getInstance().canSetHeapLimit();
	    }
	    
	    
	    /**
	     * Builds a fresh dialog for every call. It returns true only when OK was pressed, and only
	     * then is prefs updated.
	     */
	    public static boolean askPrefs(Frame frame, Prefs prefs) {
	    	AskPrefs_Swing askPrefs = new AskPrefs_Swing(frame);
	    	return askPrefs.ask(prefs);
	    }
	    
	    /**
	     * One GridBagConstraints object is mutated between adds, and each add uses the values set
	     * at that moment, so reordering these statements changes the layout.
	     */
	    public AskPrefs_Swing(Frame frame) {

	    	JPanel panel = new JPanel();
	    	panel.setLayout(new GridBagLayout());
	    	
	    	dialog = new JDialog(frame, "Preferences", true);
	    	dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    	// The close box is handled here. It beeps while any of the four color buttons has its
	    	// chooser open or a folder chooser is running. Otherwise it disposes the dialog, which
	    	// also ends the modal show in ask, and result stays false.
	    	dialog.addWindowListener(new WindowAdapter() {
	    		public void windowClosing(WindowEvent e) {
	    			System.out.println("AskPrefs_Swing.windowClosing");
	    			if (labelButton.isDialogOpen() || invalidButton.isDialogOpen() || dimButton.isDialogOpen() || markedButton.isDialogOpen() || askingFile)
	    				Platform.beep();
	    			else
	    				dialog.dispose();
	    		}
	    	});
	    	
	    	JRootPane rootPane = dialog.getRootPane();
	    	
	    	int topMargin = Platform.isJDK13()? 2 : 0; 		// extra spacing on java 1.3
	    	
	    	// set up constraints that we'll use later
	    	
	    	GridBagConstraints gbc = new GridBagConstraints();
	    	
	    	// various preference checkboxes
	    	
	    	gbc.gridx = 1;
	    	gbc.gridy = 0;
	    	gbc.weightx = 0.0;
	    	gbc.weighty = 0.0;
	    	gbc.gridwidth = 3;
	    	gbc.gridheight = 1;
	    	gbc.fill = GridBagConstraints.NONE;
	    	gbc.anchor = GridBagConstraints.WEST;
	    	gbc.insets = new Insets(12+topMargin, 0, 0, 20);
	    	
	    	showOpenAtStartupCB = new NoFocus.CheckBox("Show open dialog at startup");
	    	panel.add(showOpenAtStartupCB, gbc);
	    	
	    	printInColorCB = new NoFocus.CheckBox("Print in color");
	    	gbc.gridy ++;
	    	gbc.insets = new Insets(2+topMargin, 0, 0, 20);
	    	panel.add(printInColorCB, gbc);
	    	
	    	useKRBracketsCB = new NoFocus.CheckBox("Use K&R style brackets");

	    	leftJustNumbersCB = new NoFocus.CheckBox("Left-justify numbers");
	    	// The left-justify box spans two columns so that notMonospacedLabel can sit in column
	    	// 3 of the same row.
	    	gbc.gridwidth = 2;
	    	gbc.gridy ++;
	    	gbc.insets = new Insets(2+topMargin, 0, 12, 20);
	    	panel.add(leftJustNumbersCB, gbc);
	    	gbc.gridx += 2;
	    	gbc.gridwidth = 1;
	    	gbc.insets = new Insets(0, 0, 0, 20);
	    	
	    	// monospaced font
	    	
	    	gbc.fill = GridBagConstraints.NONE;
	    	gbc.anchor = GridBagConstraints.SOUTHWEST;
	    	
	    	notMonospacedLabel = new JLabel("Not monospaced");
	    	notMonospacedLabel.setForeground(Color.red);
	    	panel.add(notMonospacedLabel, gbc);
	    	
	    	gbc.gridx = 0;
	    	gbc.gridy ++;
	    	gbc.gridwidth = 1;
	    	gbc.insets = new Insets(topMargin, 20, 0, 12);
	    	gbc.fill = GridBagConstraints.NONE;
	    	gbc.anchor = GridBagConstraints.EAST;
	    	
	    	panel.add(new JLabel("Default font"), gbc);

	    	fontNameCB = new JComboBox(fonts);
	    	gbc.gridx = 1;
	    	gbc.gridwidth = 3;
	    	gbc.insets = new Insets(topMargin, 0, 0, 20);
	    	gbc.anchor = GridBagConstraints.WEST;
	        panel.add(fontNameCB, gbc);
	        
	        Box fontBox = new Box(BoxLayout.X_AXIS);
	        String[] sizes = {"9", "10", "11", "12", "13", "14", "15", "16", "18", "20", "22", "24", "36", "48"};
	        fontSizeCB = new JComboBox(sizes);
	        fontSizeCB.setMaximumRowCount(14);
	        fontBox.add(fontSizeCB);
	        fontBox.add(Box.createHorizontalStrut(15));
	        
	        antiAliasedCB =  new NoFocus.CheckBox("Anti-aliased");
	        fontBox.add(antiAliasedCB);
	        fontBox.add(Box.createHorizontalStrut(15));
	        
	        letterspacedCB =  new NoFocus.CheckBox("Adjust letter spacing");
	        fontBox.add(letterspacedCB);
	        fontBox.add(Box.createHorizontalGlue());

	        gbc.gridy ++;
	        gbc.insets = new Insets(topMargin, 0, 0, 20);
	        panel.add(fontBox, gbc);
	        
	        // Tests for a monospaced font by comparing the widths of "M" and "i" at 12 pt with
	        // anti-aliasing and fractional metrics off, truncated to int. For example, widths of
	        // 7.2 and 7.2 give 7 == 7, so the font counts as monospaced; widths of 10.0 and 3.0 do
	        // not. For a font that is not monospaced, letter spacing is cleared and disabled.
	        fontNameCB.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		Font testFont = new Font((String)fontNameCB.getSelectedItem(), Font.PLAIN, 12);
    				FontRenderContext frc = new FontRenderContext(null, false, false);  // no anti-aliasing
        			int emWidth = (int) testFont.getStringBounds("M", frc).getWidth();
        			int eyeWidth = (int) testFont.getStringBounds("i", frc).getWidth();
        			boolean monospaced = emWidth == eyeWidth;
        			notMonospacedLabel.setVisible(!monospaced);
	        		if (monospaced) {
	        			letterspacedCB.setEnabled(true);
	        		} else {
	        			letterspacedCB.setEnabled(false);
	        			letterspacedCB.setSelected(false);
	        		}
	        	}
	        });
	        
	    	// heap size
	    	
	        heapSizeLabel = new JLabel();        
	        
	       	// On Java 1.3 the slider is removed from the focus cycle; on other versions it keeps
	       	// the default behaviour.
	       	heapSlider = new JSlider(SwingConstants.HORIZONTAL) {
	        	 // not focus traversable on java 1.3
	        	public boolean isFocusTraversable() { return Platform.isJDK13()? false : super.isFocusTraversable(); }
	        };
	        heapSlider.setRequestFocusEnabled(false); 
	        heapSlider.setPreferredSize(new Dimension(400, 40));
	        heapSlider.setEnabled(canSetHeap);
	        // Snaps the value to the nearest minor tick, rounding half up, and then clips it. With
	        // a tick spacing of 32, a value of 100 gives (100+16)/32 = 3, so 96. A value of 10
	        // gives 0, which is clipped to 32. A value of 2040 gives 2048, which is clipped to
	        // 2016. The nested setValue fires this listener again, but with an unchanged value the
	        // model stops there. Until setSliderTicks runs, the minor spacing is 0 and nothing is
	        // snapped.
	        heapSlider.addChangeListener(new ChangeListener() {
	        	public void stateChanged(ChangeEvent evt) { 	// called repeatedly while dragging
	        		int sliderValue = heapSlider.getValue();
	        		int minorTick = heapSlider.getMinorTickSpacing(); 
	        		if (minorTick > 0) {
	        			sliderValue = minorTick * ((sliderValue + minorTick / 2) / minorTick);
	        			// clip values outside allowed range
	        			if (sliderValue < MIN_HEAP) {
	        				sliderValue = MIN_HEAP;
	        			} else if (sliderValue > MAX_HEAP) {
	        				sliderValue = MAX_HEAP;
	        			}
		   				heapSlider.setValue(sliderValue);
	        			heapSizeLabel.setText(Integer.toString(sliderValue) + " MB ");
	        			// The value turns blue when it exceeds the physical RAM.
	        			if (sliderValue > userMem) {
	        				heapSizeLabel.setForeground(Color.blue);
	        			} else {
	        				heapSizeLabel.setForeground(Color.black);
	        			}
	        		}
	        	}
	        });
	        heapSlider.setPaintTicks(true);
	        heapSlider.setPaintLabels(true);
	        heapSlider.setSnapToTicks(true);

	        heapCanExceedRAMCB = new NoFocus.CheckBox("Heap can exceed physical RAM");
	        heapCanExceedRAMCB.setEnabled(canSetHeap);
	        
	        // Toggling the box switches the slider maximum between 2048 and userMem. If the
	        // current value is above the new maximum, the slider model pulls it down, and the
	        // snapping listener then runs.
	        heapCanExceedRAMCB.addActionListener(new ActionListener() {
	        	public void actionPerformed(ActionEvent e) {
	        		int sliderMax = heapCanExceedRAMCB.isSelected()? MAX_SLIDER : userMem;
	        		setSliderTicks(sliderMax);
	        	}
	        });
	    	
	    	gbc.gridx = 0;
	    	gbc.gridy ++;
	    	gbc.gridwidth = 1;
	    	gbc.insets = new Insets(12+topMargin, 20, 0, 12);
	    	gbc.fill = GridBagConstraints.NONE;
	    	gbc.anchor = GridBagConstraints.EAST;

	        panel.add(new JLabel("Heap size limit"), gbc);
	            
	        Box heapBox = new Box(BoxLayout.X_AXIS);
	        heapBox.add(heapSizeLabel);
	        heapBox.add(Box.createHorizontalGlue());
	        heapBox.add(heapCanExceedRAMCB);
	        
	        gbc.gridx = 1;
	    	gbc.gridwidth = 3;
	    	gbc.insets = new Insets(12+topMargin, 0, 0, 90);
	    	gbc.anchor = GridBagConstraints.EAST;
	    	gbc.fill = GridBagConstraints.HORIZONTAL;

	    	panel.add(heapBox, gbc);
	    	
	    	gbc.gridx = 1;
	    	gbc.gridy ++;
	    	gbc.gridwidth = 3;
	    	gbc.insets = new Insets(0, 0, 0, 20);
	    	gbc.anchor = GridBagConstraints.WEST;
	    	gbc.fill = GridBagConstraints.HORIZONTAL;
	    	
	    	panel.add(heapSlider, gbc);
	    	
			// labelButton
			
	    	NoFocus.SmallButton setDefaultStructButton = null;
	    	
	    	gbc.gridx = 0;
	    	gbc.gridy ++;
	    	gbc.gridwidth = 1;
	    	gbc.insets = new Insets(12+topMargin, 20, 0, 12);
	    	gbc.anchor = GridBagConstraints.EAST;
	    	gbc.fill = GridBagConstraints.NONE;
	    	panel.add(new JLabel("Label text (B)"), gbc);
	        
	        // The gray start color is replaced by setupFromPrefs before the dialog is shown.
	        labelButton = new NoFocus.ColorButton(dialog, Color.gray);
	    	gbc.gridx = 1;
	    	gbc.insets = new Insets(12+topMargin, 0, 0, 4);
	    	gbc.anchor = GridBagConstraints.WEST;
	        panel.add(labelButton, gbc);

	        labelUnderlineCB =  new NoFocus.CheckBox("Underline");
	    	gbc.gridx = 2;
	    	gbc.insets = new Insets(12+topMargin, 4, 0, 20);
	        panel.add(labelUnderlineCB, gbc);

	        // invalid Button
	        
	    	gbc.gridx = 0;
	    	gbc.gridy ++;
	    	gbc.gridwidth = 1;
	    	gbc.insets = new Insets(2*topMargin, 20, 0, 12);
	    	gbc.anchor = GridBagConstraints.EAST;
	    	panel.add(new JLabel("Invalid text (R)"), gbc);
	        
	        invalidButton = new NoFocus.ColorButton(dialog, Color.gray);
	    	gbc.gridx = 1;
	    	gbc.insets = new Insets(2*topMargin, 0, 0, 4);
	    	gbc.anchor = GridBagConstraints.WEST;
	        panel.add(invalidButton, gbc);

	        invalidUnderlineCB =  new NoFocus.CheckBox("Underline");
	    	gbc.gridx = 2;
	    	gbc.insets = new Insets(2*topMargin, 4, 0, 20);
	        panel.add(invalidUnderlineCB, gbc);

	        // dim Button
	        
	    	gbc.gridx = 0;
	    	gbc.gridy ++;
	    	gbc.gridwidth = 1;
	    	gbc.insets = new Insets(2*topMargin, 20, 0, 12);
	    	gbc.anchor = GridBagConstraints.EAST;
	    	panel.add(new JLabel("Dim text"), gbc);
	        
	        dimButton = new NoFocus.ColorButton(dialog, Color.gray);
	    	gbc.gridx = 1;
	    	gbc.insets = new Insets(2*topMargin, 0, 0, 4);
	    	gbc.anchor = GridBagConstraints.WEST;
	        panel.add(dimButton, gbc);

	        dimUnderlineCB =  new NoFocus.CheckBox("Underline");
	    	gbc.gridx = 2;
	    	gbc.insets = new Insets(2*topMargin, 4, 0, 20);
	        panel.add(dimUnderlineCB, gbc);
	        
	        // marked button
	        
	        markedButton = new NoFocus.ColorButton(dialog, Color.gray);
		    markedUnderlineCB =  new NoFocus.CheckBox("Underline");
		    
	        // ok, cancel, factory
	    	
	    	gbc.gridx = 0;
	    	gbc.gridy ++;
	    	
	    	gbc.weightx = 0;
	    	// A vertical weight of 1 gives any extra height to this row, so the buttons stay at
	    	// the bottom right.
	    	gbc.weighty = 1;
	    	gbc.gridwidth = 4;
	    	gbc.insets = new Insets(20, 20, 20, 20);
	    	gbc.fill = GridBagConstraints.HORIZONTAL;
	    	gbc.anchor = GridBagConstraints.SOUTHEAST;
	        
	        Box buttonBox = new Box(BoxLayout.X_AXIS);
	    	NoFocus.Button factoryButton = new NoFocus.Button("Factory Settings");    	
	    	NoFocus.Button cancelButton = new NoFocus.Button("Cancel");    	
	    	NoFocus.Button okButton = new NoFocus.Button("OK");    	

	    	// Hiding the dialog returns control to ask, which saves the values only because result
	    	// is true.
	    	okButton.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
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
	        
	        // Loads factory values into the controls only. It also replaces this.prefs and
	        // userMem, and therefore the slider range. The caller's Prefs is untouched until OK is
	        // pressed, and Cancel discards the reset.
	        factoryButton.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	            	PrefsGE factory = new PrefsGE_Swing();
		        	setupFromPrefs(factory);
	            }
	        });
	    	
	        buttonBox.add(factoryButton);
	        buttonBox.add(Box.createHorizontalGlue());
	        buttonBox.add(cancelButton);
	        buttonBox.add(Box.createHorizontalStrut(12));
	        buttonBox.add(okButton);

	    	panel.add(buttonBox, gbc);

        	// With OK as the root pane's default button, Enter acts as OK.
        	JButton defaultButton = okButton;  // OK is the default button

        	dialog.getContentPane().add(panel, BorderLayout.CENTER);
	    	dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
	    	dialog.pack();
	    	dialog.setResizable(false);
	    	
	    	// The first placement is centered horizontally and a third of the way down the screen.
	    	// For example, a 1280x800 screen and a 600x500 dialog give x = 340 and y = 100.
	    	if (location == null) {
	    		Rectangle bounds = dialog.getBounds();
	    		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    		int x = (screenSize.width - bounds.width) / 2;
	    		int y = (screenSize.height - bounds.height) / 3;
	    		location = new Point(x, y);
	    	}
	    	
	    	dialog.setLocation(location);

	    	rootPane.setDefaultButton(defaultButton);
	    	cancelButton.clearDefaultWhenPressed(rootPane, defaultButton);
			factoryButton.clearDefaultWhenPressed(rootPane, defaultButton);
			labelButton.clearDefaultWhenPressed(rootPane, defaultButton);
			invalidButton.clearDefaultWhenPressed(rootPane, defaultButton);
			dimButton.clearDefaultWhenPressed(rootPane, defaultButton);
			markedButton.clearDefaultWhenPressed(rootPane, defaultButton);
		}
	    
	    /**
	     * Builds one label per major tick from 0 up to the maximum. A maximum of 2048 with a
	     * spacing of 256 gives 9 labels, from 0 to 2048. Labels at or above userMem are blue. It
	     * needs a positive major spacing to end the loop, which setSliderTicks sets before calling
	     * it.
	     */
	    protected void setSliderLabels() {
	        Hashtable table = new Hashtable();
	        
	        for (int k = 0; k <= heapSlider.getMaximum(); k += heapSlider.getMajorTickSpacing()) {
	        	JLabel label = new JLabel(Integer.toString(k));
	        	label.setFont(Platform_Swing.getSmallestLabelFont());
	        	if (k >= userMem) {
	        		label.setForeground(Color.blue);
	        	}
	        	table.put(new Integer(k), label);
	        }
	        heapSlider.setLabelTable(table);
	    }
	    
	   
	    /**
	     * Loads every preference into its control. Keys whose control field is null are skipped,
	     * so they keep their values in prefs. userMem is rounded down, for example 1000 becomes
	     * 992.
	     */
	    protected void setupFromPrefs(Prefs prefs) {
	    	this.prefs = prefs;
			userMem = prefs.getIntProperty("userMem");
			// round userMem down to a multiple of 32
			userMem = 32 * (userMem / 32);
	    	
	    	writeBooleanProperty(prefs, "showOpenAtStartup", showOpenAtStartupCB);
	    	writeBooleanProperty(prefs, "printInColor", printInColorCB);
	    	writeBooleanProperty(prefs, "useKRBrackets", useKRBracketsCB);
	    	writeBooleanProperty(prefs, "leftJustNumbers", leftJustNumbersCB);
	    	if (heapCanExceedRAMCB != null) writeBooleanProperty(prefs, "heapCanExceedRAM", heapCanExceedRAMCB);
	    	if (javaVersionCB != null) writeStringProperty(prefs, "javaVersion", javaVersionCB);
			writeStringProperty(prefs, "fontName", fontNameCB);
			writeStringProperty(prefs, "fontSize", fontSizeCB);
	    	writeBooleanProperty(prefs, "antiAliased", antiAliasedCB);
	    	writeBooleanProperty(prefs, "letterspaced", letterspacedCB);
	    	writeColorProperty(prefs, "labelColor", labelButton);
	    	writeBooleanProperty(prefs, "labelUnderline", labelUnderlineCB);
	    	writeColorProperty(prefs, "invalidColor", invalidButton);
	    	writeBooleanProperty(prefs, "invalidUnderline", invalidUnderlineCB);
	    	writeColorProperty(prefs, "dimColor", dimButton);
	    	writeBooleanProperty(prefs, "dimUnderline", dimUnderlineCB);
	    	writeColorProperty(prefs, "markedColor", markedButton);
	    	writeBooleanProperty(prefs, "markedUnderline", markedUnderlineCB);
	    	if (defaultStructLabel != null) writeStringProperty(prefs, "defaultStructFolder", defaultStructLabel);
	    	int heapSize = prefs.getIntProperty("heapSize");
			if (heapSlider != null) {
				int sliderMax;
				// heapCanExceedRAMCB was written above, so this check sees the stored choice. A
				// saved heap above RAM, or RAM above MAX_HEAP, also opens the range up to 2048.
				// Otherwise the slider stops at userMem.
				if (heapSize > userMem || heapCanExceedRAMCB.isSelected() || userMem > MAX_HEAP) {
					sliderMax = MAX_SLIDER;
				} else {
					sliderMax = userMem;
				}
				
				// set the maximum before setting the value
				
				setSliderTicks(sliderMax);
				
	            heapSlider.setValue(heapSize);
			}
	    }
	    
	    
	    /**
	     * Chooses tick spacing by range. Above 1024 it uses a minor spacing of 32 and a major
	     * spacing of 256. Above 512 it uses 16 and 128, for example when userMem is 992. Otherwise
	     * it uses 8 and 64. The labels are then rebuilt for the new maximum and major spacing.
	     */
	    public void setSliderTicks(int sliderMax) {
   			heapSlider.setMaximum(sliderMax);

   			if (sliderMax > 1024) { 
   				heapSlider.setMinorTickSpacing(32);
   				heapSlider.setMajorTickSpacing(256);
   			} else if (sliderMax > 512) {
   				heapSlider.setMinorTickSpacing(16);
   				heapSlider.setMajorTickSpacing(128);
   			} else {
   				heapSlider.setMinorTickSpacing(8);
   				heapSlider.setMajorTickSpacing(64);
   			}
   			
   			setSliderLabels();
	    }
	    
	    
	    /**
	     * Loads the controls, then blocks in the modal show until OK, Cancel or the close box ends
	     * it. It saves the dialog position, and only on OK copies every control back into the
	     * given prefs, including the slider value as "heapSize".
	     */
	    public boolean ask(Prefs prefs) {
	    	
	        setupFromPrefs(prefs);

	        // result is reset because a dialog closed through the close box never touches it.
	        result = false; 	    // in case window is closed via titlebar instead of button
	        dialog.show();

	        // reset the menu bar deactivate time now that this window has closed

	        MenuFrameGE_Swing.resetDeactivateTime(); 
		 
		    location = dialog.getLocation();

	        if (result) {
		    	readBooleanProperty(prefs, "showOpenAtStartup", showOpenAtStartupCB);
		    	readBooleanProperty(prefs, "printInColor", printInColorCB);
		    	readBooleanProperty(prefs, "useKRBrackets", useKRBracketsCB);
		    	readBooleanProperty(prefs, "leftJustNumbers", leftJustNumbersCB);
		    	if (heapCanExceedRAMCB != null) readBooleanProperty(prefs, "heapCanExceedRAM", heapCanExceedRAMCB);
		    	if (javaVersionCB != null) readStringProperty(prefs, "javaVersion", javaVersionCB);
				readStringProperty(prefs, "fontName", fontNameCB);
				readStringProperty(prefs, "fontSize", fontSizeCB);
		    	readBooleanProperty(prefs, "antiAliased", antiAliasedCB);
		    	readBooleanProperty(prefs, "letterspaced", letterspacedCB);
		    	readColorProperty(prefs, "labelColor", labelButton);
		    	readBooleanProperty(prefs, "labelUnderline", labelUnderlineCB);
		    	readColorProperty(prefs, "invalidColor", invalidButton);
		    	readBooleanProperty(prefs, "invalidUnderline", invalidUnderlineCB);
		    	readColorProperty(prefs, "dimColor", dimButton);
		    	readBooleanProperty(prefs, "dimUnderline", dimUnderlineCB);
		    	readColorProperty(prefs, "markedColor", markedButton);
		    	readBooleanProperty(prefs, "markedUnderline", markedUnderlineCB);
		    	if (defaultStructLabel != null) readStringProperty(prefs, "defaultStructFolder", defaultStructLabel);
				prefs.setIntProperty("heapSize", heapSlider.getValue());
	        }
	        
	        return result;
	    }
	    
	    
		/**
		 * Opens a directory-only chooser that starts in the parent of the folder shown in the
		 * label. The label changes only when the chooser returns true, and prefs changes only if
		 * OK is pressed later. askingFile surrounds the call so that the close box beeps
		 * meanwhile.
		 */
		protected void askSetFolder() {
			File currentFolder = new File(defaultStructLabel.getText());
			File folderParent = currentFolder.getParentFile();
			
		    AskFile.FileOptions options = new AskFile.FileOptions();
	
		    options.saving = false;
		    options.directoriesOnly = true;
		    options.displayBundleContents = false;
		    options.showHidden = false;	
		    options.title = "Choose Folder for Default Structures";
		    options.approveButtonText = "Choose";
	
		    options.currentDirectory = folderParent;
		    options.selectedFile = currentFolder;
		    
		    askingFile = true;	// closing the dialog beeps while this is set
		    
		    if (AppGE.getApp().askFile(AboutBox_Swing.getAboutBoxOrBlank(), options, false)) {
		    	defaultStructLabel.setText(options.selectedFile.getAbsolutePath());
		    }
		    
		    askingFile = false;
		}
	    
	    public void readStringProperty(Prefs prefs, String key, JLabel control) {
	    	prefs.setStringProperty(key, control.getText());
	    }
	    
	    /**
	     * The combo must have a selected item, because its toString() becomes the stored string.
	     */
	    public void readStringProperty(Prefs prefs, String key, JComboBox control) {
	    	prefs.setStringProperty(key, control.getSelectedItem().toString());
	    }
	    
	    public void readBooleanProperty(Prefs prefs, String key, JCheckBox control) {
	    	prefs.setBooleanProperty(key, control.isSelected());
	    }
	    
	    /**
	     * Only red, green and blue are stored; any alpha in the chosen color is dropped.
	     */
	    public void readColorProperty(Prefs prefs, String key, NoFocus.ColorButton control) {
	    	Color color = control.getColor();
	    	prefs.setColorProperty(key, new AColor(color.getRed(), color.getGreen(), color.getBlue()));
	    }
	    
	    public void writeStringProperty(Prefs prefs, String key, JLabel control) {
	    	control.setText(prefs.getStringProperty(key));
	    }

	    /**
	     * A non-editable JComboBox ignores a value that is not in its list, so an unknown font
	     * name or size leaves the previous selection in place.
	     */
	    public void writeStringProperty(Prefs prefs, String key, JComboBox control) {
	    	control.setSelectedItem(prefs.getStringProperty(key));
	    }
	    
	    /**
	     * setSelected does not fire action listeners, so writing "heapCanExceedRAM" here does not
	     * resize the slider; setupFromPrefs sets the range itself.
	     */
	    public void writeBooleanProperty(Prefs prefs, String key, JCheckBox control) {
	    	control.setSelected(prefs.getBooleanProperty(key));
	    }
	    
	    /**
	     * Rebuilds an opaque Color from the stored red, green and blue parts.
	     */
	    public void writeColorProperty(Prefs prefs, String key, NoFocus.ColorButton control) {
	    	AColor acolor = prefs.getColorProperty(key);
	    	control.setColor(new Color(acolor.r, acolor.g, acolor.b));
	    }
	    
	}
