/*
 * Dialog for sharing a total of 24 hours among the positions edited by six vertical sliders, each
 * holding a whole number from 0 to 24. Choosing a preset radio button loads that mode's weights
 * from Timegraph into the sliders and locks them. Choosing the manual radio unlocks the sliders
 * and loads the manual weights. Every slider change runs updateLabel, which refreshes that
 * slider's value label and the running total. Apply accepts only a total of exactly 24, records
 * manual weights, writes the sliders and the mode's label into the store from SerializationHelper,
 * and sets ok; restoreSettings returns the dialog to the last applied mode and the stored weights
 * before it is shown again.
 */
package com.ixsavio.chronocomp.ui;

import com.ixsavio.chronocomp.common.ent.POSITION;
import com.ixsavio.chronocomp.ent.Timegraph;
import com.ixsavio.chronocomp.ent.WeightSet;
import com.ixsavio.chronocomp.ent.WeightsManager.PORT_MODE;
import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import unnamed.Messages;

/**
 * Components live in the NetBeans fields at the end of the class. The three maps below tie those
 * components to domain values and are filled once, by initMappings, when construction finishes.
 */
public class PonderationBox extends JDialog {

	/**
	 * Maps each preset radio button to its PORT_MODE. The manual radio is not a key, so when
	 * saveSettings and selectMode find no selected key, the manual mode is in force.
	 */
	HashMap radiosMap = new HashMap();
	/**
	 * Maps each slider to the POSITION whose weight it edits. Loading, saving, summing and
	 * enabling all go through this map, so a slider that is not a key takes part in none of them.
	 * HashMap order is unspecified, but each slider is handled on its own, so the order does not
	 * change any result.
	 */
	HashMap slidersMap = new HashMap();
	/**
	 * Maps each preset's value label to its PORT_MODE. It is used only in initMappings, to print
	 * that mode's rounded weights beside its radio button.
	 */
	HashMap labelsMap = new HashMap();
	/**
	 * Becomes true only when Apply passes the total check. Cancel and restoreSettings set it to
	 * false, and closing from the window frame leaves it as it was.
	 */
	private boolean ok;


	/**
	 * Read after the modal setVisible returns, to learn whether the user applied the weights.
	 */
	public final boolean isOk() {
		return ok;
	}

	/**
	 * Call before showing the dialog again. It discards unapplied slider moves and preset picks by
	 * going back to lastSelectedRadio and then to the weights held in the store.
	 */
	public final void restoreSettings() {
		// Clearing ok first means that a dialog which is reopened and then closed from its frame
		// reports no apply. doClick fires the radio's action, so selectMode reselects it, sets
		// which sliders are enabled and resets currentSelectedRadio.
		ok = false;
		// On éxécute le simulateur de clic sur le bouton Radio
		lastSelectedRadio.doClick();
		// on écrase avec les valeurs de la timeGraph
		Timegraph store = SerializationHelper.getInstance().getStore();
		// The store is read after the click so that the stored weights replace the preset values
		// the click just loaded. Each setValue fires updateLabel, so the labels and the total
		// follow.
		Iterator iterator = slidersMap.keySet().iterator();
		while (iterator.hasNext()) {
			JSlider slider = (JSlider) iterator.next();
			// The int cast drops any fraction: a stored 3.9 shows as 3, and a stored 4.0 shows as
			// 4.
			slider.setValue((int) store.getWeight((POSITION) slidersMap.get(slider)).doubleValue());
		}
	}

	/**
	 * Radio button in force at the last accepted Apply, starting as the uniform preset.
	 * restoreSettings clicks it to undo choices that were never applied.
	 */
	JRadioButton lastSelectedRadio;
	/**
	 * Radio button whose weights selectMode loaded most recently. Apply copies it into
	 * lastSelectedRadio once the total check passes.
	 */
	JRadioButton currentSelectedRadio;
	/**
	 * Assigned at the end of initComponents. The layout code there uses a local variable of the
	 * same name, not this field.
	 */
	ResourceMap resourceMap;

	/**
	 * Must run after initComponents has created every component, because the maps are keyed by
	 * those instances. It ends with selectMode, so the sliders start on the preset that
	 * initComponents marked selected.
	 */
	private void initMappings() {
		// The help button is kept out of view.
		jButtonHelp.setVisible(false);
		// Both start on the uniform preset, which matches the radio button that initComponents
		// selects.
		lastSelectedRadio = currentSelectedRadio = jRadioButtonModeIndiff;
		radiosMap.put(jRadioButtonModeIndiff, PORT_MODE.PORT_INDIFFERENT);
		radiosMap.put(jRadioButtonModeDroite, PORT_MODE.PORT_DROIT);
		radiosMap.put(jRadioButtonModeDroiteDessous, PORT_MODE.PORT_DROIT_DESSOUS);
		radiosMap.put(jRadioButtonModeGauche, PORT_MODE.PORT_GAUCHE);
		radiosMap.put(jRadioButtonModeGaucheDessous, PORT_MODE.PORT_GAUCHE_DESSOUS);
		radiosMap.put(jRadioButtonModeMontrePoche, PORT_MODE.PORT_MONTRE_POCHE);

		labelsMap.put(jLabelModeIndiff, PORT_MODE.PORT_INDIFFERENT);
		labelsMap.put(jLabelModeDroite, PORT_MODE.PORT_DROIT);
		labelsMap.put(jLabelModeDroiteDessous, PORT_MODE.PORT_DROIT_DESSOUS);
		labelsMap.put(jLabelModeGauche, PORT_MODE.PORT_GAUCHE);
		labelsMap.put(jLabelModeGaucheDessous, PORT_MODE.PORT_GAUCHE_DESSOUS);
		labelsMap.put(jLabelModeMontrePoche, PORT_MODE.PORT_MONTRE_POCHE);
 
		// These pairs decide which stored weight each slider reads and writes in restoreSettings,
		// saveSettings, selectMode and Apply.
		slidersMap.put(jSliderFH, POSITION.HF);
		slidersMap.put(jSliderCH, POSITION.HC);
		slidersMap.put(jSlider3H, POSITION.H3);
		slidersMap.put(jSlider6H, POSITION.H6);
		slidersMap.put(jSlider9H, POSITION.H9);
		slidersMap.put(jSlider12H, POSITION.H21);

		// Each preset's label text is built from its WeightSet. Every POSITION, in enum
		// declaration order, adds a space and its weight rounded by Math.rint, which rounds halves
		// to the even neighbour. For example, weights 4.0, 3.6 and 4.5 give " 4 4 4".
		Iterator iterator = labelsMap.keySet().iterator();
		while (iterator.hasNext()) {
			JLabel label =  (JLabel) iterator.next();
			WeightSet weightSet = Timegraph.getWeightsForMode((PORT_MODE) labelsMap.get(label));
			StringBuilder sb = new StringBuilder();
			int current;
			for (POSITION position : POSITION.values()) {
				current = (int) Math.rint(weightSet.getEntry(position).getWeight());
				sb.append(' ').append(current);
			}
			label.setText(sb.toString());
		}
		// With the uniform radio selected, this loads its weights and disables the sliders. Each
		// setValue fires updateLabel, so the value labels and the total match the preset from the
		// start.
		selectMode();
	}

	/**
	 * Copies every slider value into the store as a Double (5 becomes 5.0), then labels the
	 * weights with the selected mode's text. It does no total check of its own; within this class
	 * the Apply button calls it only after the sum of 24 has been confirmed.
	 */
	public final void saveSettings() {

		Timegraph store = SerializationHelper.getInstance().getStore();

		Iterator iterator = slidersMap.keySet().iterator();
		JSlider slider ;
		while (iterator.hasNext()) {
			slider = (JSlider) iterator.next();
			store.setWeight((POSITION) slidersMap.get(slider), Double.valueOf(slider.getValue()));
		}
		
		// The ButtonGroup lets at most one radio button be selected, so the first selected key
		// found is the only one. The return then skips the manual label that follows the loop.
		iterator = radiosMap.keySet().iterator();
		JRadioButton radio;
		while (iterator.hasNext()) {
			radio = (JRadioButton) iterator.next();
			if (radio.isSelected()) {
				store.getWeights().setLabel(radio.getText());
				return;
			}
		}
		// jRadioButtonModeManuel
		store.getWeights().setLabel(jRadioButtonModeManuel.getText());

	}

	/**
	 * The true flag makes the dialog modal, so setVisible(true) blocks the caller until Apply or
	 * Cancel disposes it. initComponents ends with initMappings, so the dialog is fully wired once
	 * it is constructed.
	 */
	public PonderationBox(Frame frame) {
		super(frame, true);
		initComponents();
	}

	// <editor-fold defaultstate="collapsed" desc="Code de NetBeans">//GEN-BEGIN:initComponents
	private void initComponents() {

		// All components are created before any is configured, because the listeners and layouts
		// below refer to components declared further down.
		buttonGroup1 = new ButtonGroup();
		jPanel1 = new JPanel();
		jSliderFH = new JSlider();
		jLabel5 = new JLabel();
		jLabelFH = new JLabel();
		jSeparator3 = new JSeparator();
		jSliderCH = new JSlider();
		jLabel7 = new JLabel();
		jSeparator4 = new JSeparator();
		jLabelCH = new JLabel();
		jSlider3H = new JSlider();
		jLabel3H = new JLabel();
		jLabel9 = new JLabel();
		jSeparator5 = new JSeparator();
		jSlider6H = new JSlider();
		jLabel11 = new JLabel();
		jSeparator6 = new JSeparator();
		jLabel6H = new JLabel();
		jSlider9H = new JSlider();
		jLabel13 = new JLabel();
		jSeparator7 = new JSeparator();
		jLabel9H = new JLabel();
		jSlider12H = new JSlider();
		jLabel15 = new JLabel();
		jSeparator8 = new JSeparator();
		jLabel12H = new JLabel();
		jLabelTitle = new JLabel();
		jPanel3 = new JPanel();
		jRadioButtonModeIndiff = new JRadioButton();
		jRadioButtonModeDroite = new JRadioButton();
		jRadioButtonModeDroiteDessous = new JRadioButton();
		jRadioButtonModeGauche = new JRadioButton();
		jRadioButtonModeGaucheDessous = new JRadioButton();
		jRadioButtonModeMontrePoche = new JRadioButton();
		jLabelModeMontrePoche = new JLabel();
		jLabelModeIndiff = new JLabel();
		jLabelModeDroite = new JLabel();
		jLabelModeDroiteDessous = new JLabel();
		jLabelModeGauche = new JLabel();
		jLabelModeGaucheDessous = new JLabel();
		jPanel2 = new JPanel();
		jLabel2 = new JLabel();
		jTextFieldDureeTotale = new JTextField();
		jLabel3 = new JLabel();
		jPanel4 = new JPanel();
		jButtonApply = new JButton();
		jButtonCancel = new JButton();
		jButtonHelp = new JButton();
		jPanel5 = new JPanel();
		jRadioButtonModeManuel = new JRadioButton();

		// Closing from the frame disposes the dialog as Cancel does, but does not touch ok.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.setName("Form");
		this.setResizable(false);

		jPanel1.setBorder(BorderFactory.createTitledBorder(""));
		jPanel1.setName("jPanel1");

		// Fonts and colours come from the Swing Application Framework resource map for this class,
		// keyed by component name and property.
		ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(PonderationBox.class);

		// The minimum stays at JSlider's default of 0, so the range is 0 to 24. A minor spacing of
		// 1 with snapping keeps every value whole, and labels appear every 4 ticks. The other five
		// sliders repeat this setup.
		jSliderFH.setFont(resourceMap.getFont("jSliderFH.font"));
		jSliderFH.setMajorTickSpacing(4);
		jSliderFH.setMaximum(24);
		jSliderFH.setMinorTickSpacing(1);
		jSliderFH.setOrientation(JSlider.VERTICAL);
		jSliderFH.setPaintLabels(true);
		jSliderFH.setPaintTicks(true);
		jSliderFH.setSnapToTicks(true);
		// The value is set before the listener is added, so no change event fires here. Six
		// sliders at 4 add up to 24, the total Apply requires, so an untouched manual grid passes
		// the check.
		jSliderFH.setValue(4);
		jSliderFH.setName("jSliderFH");
		// Each slider's listener passes its own value label to updateLabel, which also refreshes
		// the shared total.
		jSliderFH.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateLabel(e, jLabelFH);
			}
		});

		jLabel5.setFont(resourceMap.getFont("jLabel5.font"));
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Every visible text comes from the "ui" bundle. A missing key makes getString throw
		// MissingResourceException, and the dialog then fails to build.
		ResourceBundle resourceBundle = ResourceBundle.getBundle("ui");
		
		jLabel5.setText(resourceBundle.getString("WeightDialog.label.fh"));
		jLabel5.setName("jLabel5");

		jLabelFH.setFont(resourceMap.getFont("jLabelFH.font"));
		jLabelFH.setForeground(resourceMap.getColor("jLabelFH.foreground"));
		jLabelFH.setHorizontalAlignment(SwingConstants.CENTER);
		// Set by hand to match the slider's starting value, because no change event runs
		// updateLabel at construction.
		jLabelFH.setText("4");
		jLabelFH.setName("jLabelFH");

		jSeparator3.setName("jSeparator3");

		jSliderCH.setFont(resourceMap.getFont("jSliderCH.font"));
		jSliderCH.setMajorTickSpacing(4);
		jSliderCH.setMaximum(24);
		jSliderCH.setMinorTickSpacing(1);
		jSliderCH.setOrientation(JSlider.VERTICAL);
		jSliderCH.setPaintLabels(true);
		jSliderCH.setPaintTicks(true);
		jSliderCH.setSnapToTicks(true);
		jSliderCH.setValue(4);
		jSliderCH.setName("jSliderCH");
		jSliderCH.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateLabel(e, jLabelCH);
			}
		});

		jLabel7.setFont(resourceMap.getFont("jLabel7.font"));
		jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel7.setText(resourceBundle.getString("WeightDialog.label.ch"));
		jLabel7.setName("jLabel7");

		jSeparator4.setName("jSeparator4");

		jLabelCH.setFont(resourceMap.getFont("jLabelCH.font"));
		jLabelCH.setForeground(resourceMap.getColor("jLabelCH.foreground"));
		jLabelCH.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelCH.setText("4");
		jLabelCH.setName("jLabelCH");

		jSlider3H.setFont(resourceMap.getFont("jSlider3H.font"));
		jSlider3H.setMajorTickSpacing(4);
		jSlider3H.setMaximum(24);
		jSlider3H.setMinorTickSpacing(1);
		jSlider3H.setOrientation(JSlider.VERTICAL);
		jSlider3H.setPaintLabels(true);
		jSlider3H.setPaintTicks(true);
		jSlider3H.setSnapToTicks(true);
		jSlider3H.setValue(4);
		jSlider3H.setName("jSlider3H");
		jSlider3H.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateLabel(e, jLabel3H);
			}
		});

		jLabel3H.setFont(resourceMap.getFont("jLabel3H.font"));
		jLabel3H.setForeground(resourceMap.getColor("jLabel3H.foreground"));
		jLabel3H.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel3H.setText("4");
		jLabel3H.setName("jLabel3H");

		jLabel9.setFont(resourceMap.getFont("jLabel9.font"));
		jLabel9.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel9.setText(resourceBundle.getString("WeightDialog.label.3h"));
		jLabel9.setName("jLabel9");

		jSeparator5.setName("jSeparator5");

		jSlider6H.setFont(resourceMap.getFont("jSlider6H.font"));
		jSlider6H.setMajorTickSpacing(4);
		jSlider6H.setMaximum(24);
		jSlider6H.setMinorTickSpacing(1);
		jSlider6H.setOrientation(JSlider.VERTICAL);
		jSlider6H.setPaintLabels(true);
		jSlider6H.setPaintTicks(true);
		jSlider6H.setSnapToTicks(true);
		jSlider6H.setValue(4);
		jSlider6H.setName("jSlider6H");
		jSlider6H.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateLabel(e, jLabel6H);
			}
		});

		jLabel11.setFont(resourceMap.getFont("jLabel11.font"));
		jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel11.setText(resourceBundle.getString("WeightDialog.label.6h"));
		jLabel11.setName("jLabel11");

		jSeparator6.setName("jSeparator6");

		jLabel6H.setFont(resourceMap.getFont("jLabel6H.font"));
		jLabel6H.setForeground(resourceMap.getColor("jLabel6H.foreground"));
		jLabel6H.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel6H.setText("4");
		jLabel6H.setName("jLabel6H");

		jSlider9H.setFont(resourceMap.getFont("jSlider9H.font"));
		jSlider9H.setMajorTickSpacing(4);
		jSlider9H.setMaximum(24);
		jSlider9H.setMinorTickSpacing(1);
		jSlider9H.setOrientation(JSlider.VERTICAL);
		jSlider9H.setPaintLabels(true);
		jSlider9H.setPaintTicks(true);
		jSlider9H.setSnapToTicks(true);
		jSlider9H.setValue(4);
		jSlider9H.setName("jSlider9H");
		jSlider9H.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateLabel(e, jLabel9H);
			}
		});

		jLabel13.setFont(resourceMap.getFont("jLabel13.font"));
		jLabel13.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel13.setText(resourceBundle.getString("WeightDialog.label.9h"));
		jLabel13.setName("jLabel13");

		jSeparator7.setName("jSeparator7");

		jLabel9H.setFont(resourceMap.getFont("jLabel9H.font"));
		jLabel9H.setForeground(resourceMap.getColor("jLabel9H.foreground"));
		jLabel9H.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel9H.setText("4");
		jLabel9H.setName("jLabel9H");

		jSlider12H.setFont(resourceMap.getFont("jSlider12H.font"));
		jSlider12H.setMajorTickSpacing(4);
		jSlider12H.setMaximum(24);
		jSlider12H.setMinorTickSpacing(1);
		jSlider12H.setOrientation(JSlider.VERTICAL);
		jSlider12H.setPaintLabels(true);
		jSlider12H.setPaintTicks(true);
		jSlider12H.setSnapToTicks(true);
		jSlider12H.setValue(4);
		jSlider12H.setName("jSlider12H");
		jSlider12H.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateLabel(e, jLabel12H);
			}
		});

		jLabel15.setFont(resourceMap.getFont("jLabel15.font"));
		jLabel15.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel15.setText(resourceBundle.getString("WeightDialog.label.12h"));
		jLabel15.setName("jLabel15");

		jSeparator8.setName("jSeparator8");

		jLabel12H.setFont(resourceMap.getFont("jLabel12H.font"));
		jLabel12H.setForeground(resourceMap.getColor("jLabel12H.foreground"));
		jLabel12H.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel12H.setText("4");
		jLabel12H.setName("jLabel12H");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Horizontally, the panel has six columns split by 18-pixel gaps. Within each column, the
		// slider and its labels stretch to a common width.
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jSliderFH, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jSeparator3)
					.addComponent(jLabelFH, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(18, 18, 18)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jSliderCH, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jSeparator4)
					.addComponent(jLabelCH, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(18, 18, 18)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jSlider3H, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel9, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jSeparator5)
					.addComponent(jLabel3H, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(18, 18, 18)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jSlider6H, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel11, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jSeparator6)
					.addComponent(jLabel6H, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(18, 18, 18)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jSlider9H, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel13, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jSeparator7)
					.addComponent(jLabel9H, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(18, 18, 18)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jSlider12H, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jLabel15, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jSeparator8)
					.addComponent(jLabel12H, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGap(17, 17, 17))
		);
		// Vertically, each column stacks a caption, a 10-pixel separator, the value label and a
		// 230-pixel slider. The nested TRAILING groups line the columns up at the bottom edge.
		jPanel1Layout.setVerticalGroup(
			jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel1Layout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jLabel15)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSeparator8, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel12H)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSlider12H, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE))
					.addGroup(jPanel1Layout.createSequentialGroup()
						.addComponent(jLabel13)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSeparator7, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel9H)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSlider9H, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE))
					.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jLabel11)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jSeparator6, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jLabel6H)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jSlider6H, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE))
						.addGroup(jPanel1Layout.createSequentialGroup()
							.addComponent(jLabel9)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jSeparator5, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jLabel3H)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(jSlider3H, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE))
						.addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addGroup(jPanel1Layout.createSequentialGroup()
								.addComponent(jLabel7)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelCH)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jSliderCH, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE))
							.addGroup(jPanel1Layout.createSequentialGroup()
								.addComponent(jLabel5)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jLabelFH)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jSliderFH, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)))))));

		// The title label gets an empty titled border, which only draws a frame around the text.
		jLabelTitle.setFont(resourceMap.getFont("jLabelTitle.font"));
		jLabelTitle.setHorizontalAlignment(SwingConstants.CENTER);
		jLabelTitle.setText(resourceBundle.getString("WeightDialog.title"));
		jLabelTitle.setBorder(BorderFactory.createTitledBorder(""));
		jLabelTitle.setName("jLabelTitle");

		// Titled frame around the preset radio buttons and their weight strings.
		jPanel3.setBorder(BorderFactory.createTitledBorder(null, resourceBundle.getString("WeightDialog.label.presetModes"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, resourceMap.getFont("jPanel3.border.titleFont"))); // NOI18N
		jPanel3.setName("jPanel3");

		// getActionMap binds the @Action method selectMode by its name. Every radio button, the
		// manual one included, is given this same action.
		ActionMap actionMap = org.jdesktop.application.Application.getInstance().getContext().getActionMap(PonderationBox.class, this);
		// setAction copies the action's properties onto the button, including its text. The
		// setText call for each radio must therefore come after setAction, or the bundle text
		// would be replaced.
		jRadioButtonModeIndiff.setAction(actionMap.get("selectMode")); // NOI18N
		buttonGroup1.add(jRadioButtonModeIndiff);
		jRadioButtonModeIndiff.setFont(resourceMap.getFont("jRadioButtonModeIndiff.font")); // NOI18N
		// initMappings relies on this selection, so that its selectMode call finds a selected
		// preset to load.
		jRadioButtonModeIndiff.setSelected(true);
		jRadioButtonModeIndiff.setText(resourceBundle.getString("WeightDialog.mode.uniform"));
		jRadioButtonModeIndiff.setName("jRadioButtonModeIndiff"); // NOI18N

		jRadioButtonModeDroite.setAction(actionMap.get("selectMode")); // NOI18N
		buttonGroup1.add(jRadioButtonModeDroite);
		jRadioButtonModeDroite.setFont(resourceMap.getFont("jRadioButtonModeDroite.font")); // NOI18N
		jRadioButtonModeDroite.setText(resourceBundle.getString("WeightDialog.mode.right"));
		jRadioButtonModeDroite.setName("jRadioButtonModeDroite"); // NOI18N

		jRadioButtonModeDroiteDessous.setAction(actionMap.get("selectMode")); // NOI18N
		buttonGroup1.add(jRadioButtonModeDroiteDessous);
		jRadioButtonModeDroiteDessous.setFont(resourceMap.getFont("jRadioButtonModeDroiteDessous.font")); // NOI18N
		jRadioButtonModeDroiteDessous.setText(resourceBundle.getString("WeightDialog.mode.rightBelow"));
		jRadioButtonModeDroiteDessous.setName("jRadioButtonModeDroiteDessous"); // NOI18N

		jRadioButtonModeGauche.setAction(actionMap.get("selectMode")); // NOI18N
		buttonGroup1.add(jRadioButtonModeGauche);
		jRadioButtonModeGauche.setFont(resourceMap.getFont("jRadioButtonModeGauche.font")); // NOI18N
		jRadioButtonModeGauche.setText(resourceBundle.getString("WeightDialog.mode.left"));
		jRadioButtonModeGauche.setName("jRadioButtonModeGauche"); // NOI18N

		jRadioButtonModeGaucheDessous.setAction(actionMap.get("selectMode")); // NOI18N
		buttonGroup1.add(jRadioButtonModeGaucheDessous);
		jRadioButtonModeGaucheDessous.setFont(resourceMap.getFont("jRadioButtonModeGaucheDessous.font")); // NOI18N
		jRadioButtonModeGaucheDessous.setText(resourceBundle.getString("WeightDialog.mode.leftBelow"));
		jRadioButtonModeGaucheDessous.setName("jRadioButtonModeGaucheDessous"); // NOI18N

		jRadioButtonModeMontrePoche.setAction(actionMap.get("selectMode")); // NOI18N
		buttonGroup1.add(jRadioButtonModeMontrePoche);
		jRadioButtonModeMontrePoche.setFont(resourceMap.getFont("jRadioButtonModeMontrePoche.font")); // NOI18N
		jRadioButtonModeMontrePoche.setText(resourceBundle.getString("WeightDialog.mode.pocket"));
		jRadioButtonModeMontrePoche.setName("jRadioButtonModeMontrePoche"); // NOI18N

		// Placeholder texts from the bundle. initMappings replaces them with each mode's computed
		// weight string.
		jLabelModeMontrePoche.setText(resourceBundle.getString("WeightDialog.value.pocket"));
		jLabelModeMontrePoche.setName("jLabelModeMontrePoche"); // NOI18N

		jLabelModeIndiff.setText(resourceBundle.getString("WeightDialog.value.uniform"));
		jLabelModeIndiff.setName("jLabelModeIndiff"); // NOI18N

		jLabelModeDroite.setText(resourceBundle.getString("WeightDialog.value.right"));
		jLabelModeDroite.setName("jLabelModeDroite"); // NOI18N

		jLabelModeDroiteDessous.setText(resourceBundle.getString("WeightDialog.value.rightBelow"));
		jLabelModeDroiteDessous.setName("jLabelModeDroiteDessous"); // NOI18N

		jLabelModeGauche.setText(resourceBundle.getString("WeightDialog.value.left"));
		jLabelModeGauche.setName("jLabelModeGauche"); // NOI18N

		jLabelModeGaucheDessous.setText(resourceBundle.getString("WeightDialog.value.leftBelow"));
		jLabelModeGaucheDessous.setName("jLabelModeGaucheDessous"); // NOI18N

		// Each row puts a preset radio button at the left and pushes its value label to the right
		// with a stretchable gap. The gap has a different minimum width in each row.
		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jRadioButtonModeMontrePoche)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 157, Short.MAX_VALUE)
						.addComponent(jLabelModeMontrePoche))
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jRadioButtonModeIndiff)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 201, Short.MAX_VALUE)
						.addComponent(jLabelModeIndiff))
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jRadioButtonModeDroite)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 177, Short.MAX_VALUE)
						.addComponent(jLabelModeDroite))
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jRadioButtonModeDroiteDessous)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 127, Short.MAX_VALUE)
						.addComponent(jLabelModeDroiteDessous))
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jRadioButtonModeGauche)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 186, Short.MAX_VALUE)
						.addComponent(jLabelModeGauche))
					.addGroup(jPanel3Layout.createSequentialGroup()
						.addComponent(jRadioButtonModeGaucheDessous)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 136, Short.MAX_VALUE)
						.addComponent(jLabelModeGaucheDessous)))
				.addContainerGap())
		);
		// The rows are stacked top to bottom in preset order, with each radio button and its label
		// aligned on their text baseline.
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel3Layout.createSequentialGroup()
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jRadioButtonModeIndiff)
					.addComponent(jLabelModeIndiff))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jRadioButtonModeDroite)
					.addComponent(jLabelModeDroite))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jRadioButtonModeDroiteDessous)
					.addComponent(jLabelModeDroiteDessous))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jRadioButtonModeGauche)
					.addComponent(jLabelModeGauche))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jRadioButtonModeGaucheDessous)
					.addComponent(jLabelModeGaucheDessous))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jRadioButtonModeMontrePoche)
					.addComponent(jLabelModeMontrePoche)))
		);

		jPanel2.setBorder(BorderFactory.createTitledBorder("")); // NOI18N
		jPanel2.setName("jPanel2"); // NOI18N

		jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
		jLabel2.setText(resourceBundle.getString("WeightDialog.label.totalDuration"));
		jLabel2.setName("jLabel2"); // NOI18N

		// Read-only, because the total is written only by updateLabel.
		jTextFieldDureeTotale.setEditable(false);
		jTextFieldDureeTotale.setFont(resourceMap.getFont("jTextFieldDureeTotale.font")); // NOI18N
		jTextFieldDureeTotale.setForeground(resourceMap.getColor("jTextFieldDureeTotale.foreground")); // NOI18N
		jTextFieldDureeTotale.setHorizontalAlignment(JTextField.CENTER);
		// This bundle text shows until the first slider change, when updateLabel replaces it with
		// "<sum>:00".
		jTextFieldDureeTotale.setText(resourceBundle.getString("WeightDialog.totalHour"));
		jTextFieldDureeTotale.setName("jTextFieldDureeTotale"); // NOI18N

		jLabel3.setFont(resourceMap.getFont("jLabel3.font")); // NOI18N
		jLabel3.setText(resourceBundle.getString("WeightDialog.hour"));
		jLabel3.setName("jLabel3"); // NOI18N

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		// A single row holding the caption, the total field and the unit label, with spare width
		// left at the right.
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabel2)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jTextFieldDureeTotale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jLabel3)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel2)
					.addComponent(jLabel3)
					.addComponent(jTextFieldDureeTotale, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// This panel keeps JPanel's default FlowLayout, so the buttons appear in the order they
		// are added: Apply, Cancel, Help.
		jPanel4.setName("jPanel4"); // NOI18N

		jButtonApply.setFont(resourceMap.getFont("jButtonApply.font")); // NOI18N
		jButtonApply.setText(resourceBundle.getString("WeightDialog.button.apply"));
		jButtonApply.setName("jButtonApply"); // NOI18N
		jButtonApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Sums every mapped slider. For example, values 6, 4, 4, 4, 4, 4 add up to 26, so
				// the message is shown and the dialog stays open with nothing saved and ok
				// unchanged.
				int totalSum = 0;
				// Read up front, because only the manual mode writes weights back to Timegraph.
				boolean weightsSet = jRadioButtonModeManuel.isSelected();
				Iterator iterator = slidersMap.keySet().iterator();
				JSlider slider;
				while (iterator.hasNext()) {
					slider = (JSlider) iterator.next();
					totalSum += slider.getValue();
				}
				
				if (totalSum != 24) {

					JOptionPane.showMessageDialog(PonderationBox.this, Messages.getMessage("WeightDialog.condition.msg"));
					return;
				}
				// le mode manuel ne garde que des poids acceptés
				iterator = slidersMap.keySet().iterator();
				// Having weightsSet in the loop condition skips the loop entirely in preset modes.
				// The preset weights in Timegraph are then left as they are.
				while (weightsSet && iterator.hasNext()) {
					slider = (JSlider) iterator.next();
					Timegraph.setManualWeight((POSITION) slidersMap.get(slider), slider.getValue());
				}
				// The steps run in this order: saveSettings, then lastSelectedRadio, then ok, and
				// dispose last. That way isOk is already true when the blocked setVisible call
				// returns.
				saveSettings();
				lastSelectedRadio = currentSelectedRadio;
				ok = true;
				dispose();
			}
		});
		jPanel4.add(jButtonApply);

		jButtonCancel.setFont(resourceMap.getFont("jButtonCancel.font"));
		jButtonCancel.setText(resourceBundle.getString("WeightDialog.button.cancel"));
		jButtonCancel.setName("jButtonCancel"); // NOI18N
		// Cancel leaves the sliders and currentSelectedRadio as the user left them.
		// restoreSettings is what puts them back before the next showing.
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				dispose();
			}
		});
		jPanel4.add(jButtonCancel);

		// initMappings hides this button, so it is never shown to the user.
		jButtonHelp.setFont(resourceMap.getFont("jButtonHelp.font"));
		jButtonHelp.setText(resourceBundle.getString("WeightDialog.button.help"));
		jButtonHelp.setName("jButtonHelp"); // NOI18N
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		jPanel4.add(jButtonHelp);

		// Titled frame holding only the manual radio button.
		jPanel5.setBorder(BorderFactory.createTitledBorder(resourceBundle.getString("WeightDialog.label.manual")));
		jPanel5.setName("jPanel5"); // NOI18N

		// The manual radio shares the selectMode action and also gets its own listener below. Both
		// enable the sliders and load the same manual weights, so the outcome does not depend on
		// which runs first.
		jRadioButtonModeManuel.setAction(actionMap.get("selectMode"));
		buttonGroup1.add(jRadioButtonModeManuel);
		jRadioButtonModeManuel.setFont(resourceMap.getFont("jRadioButtonModeManuel.font"));
		jRadioButtonModeManuel.setText(resourceBundle.getString("WeightDialog.mode.manual"));
		jRadioButtonModeManuel.setName("jRadioButtonModeManuel"); // NOI18N
		jRadioButtonModeManuel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Checked rather than assumed: the listener only loads weights while the radio is
				// actually selected.
				boolean manual = jRadioButtonModeManuel.isSelected();
				setSlidersEnabled(manual);
				if (manual) {
					WeightSet weightSet = Timegraph.getWeightsForMode(PORT_MODE.PORT_MANUEL);
					Iterator iterator = slidersMap.keySet().iterator();
					JSlider slider;
					while (iterator.hasNext()) {
						slider = (JSlider) iterator.next();
						slider.setValue((int) Math.rint(weightSet.getEntry((POSITION) slidersMap.get(slider)).getWeight()));
					}
				}
			}
		});

		GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
		jPanel5.setLayout(jPanel5Layout);
		// Puts the manual radio at the left of its panel, with the remaining width left empty.
		jPanel5Layout.setHorizontalGroup(
			jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel5Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jRadioButtonModeManuel)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		jPanel5Layout.setVerticalGroup(
			jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(jPanel5Layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jRadioButtonModeManuel)
				.addContainerGap(12, Short.MAX_VALUE))
		);

		// The title runs across the top, 66 pixels tall. The slider panel sits on the left, beside
		// a column holding the total, the presets and the manual panel. The buttons run along the
		// bottom.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabelTitle, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(layout.createSequentialGroup()
								.addGap(12, 12, 12)
								.addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
							.addGroup(layout.createSequentialGroup()
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
									.addComponent(jPanel5, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(jPanel3, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabelTitle, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
				.addGap(18, 18, 18)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
					.addGroup(layout.createSequentialGroup()
						.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);

		// pack runs before initMappings. The window is therefore sized from the bundle placeholder
		// texts, not from the computed weight strings.
		pack();
		// The field is filled from the same framework context and class as the local map used
		// above.
		this.resourceMap = Application.getInstance().getContext().getResourceMap(PonderationBox.class);
		// Initialisations une bonne fois pour toute
		initMappings();
	}
// </editor-fold>
	private void setSlidersEnabled(boolean flag) {
		// Only sliders that are keys of slidersMap are touched. They are editable in manual mode
		// and locked in every preset mode.
		Iterator iterator = slidersMap.keySet().iterator();
		while (iterator.hasNext()) {
			JSlider slider = (JSlider) iterator.next();
			slider.setEnabled(flag);
		}
	}

	/**
	 * Shared by all six slider listeners. It shows the moved slider's value, then recomputes the
	 * total of every slider. For example, if one slider goes from 4 to 7 while the others stay at
	 * 4, the total field reads "27:00".
	 */
	private void updateLabel(ChangeEvent e, JLabel jLabel) {
		JSlider source = (JSlider) e.getSource();

		int value = source.getValue();

		// String concatenation turns the int into its decimal text.
		jLabel.setText(value + "");

		// The total is summed afresh on every event rather than adjusted by a difference, so it is
		// right even while a preset load is changing several sliders in turn. During such a load,
		// the intermediate totals are transient.
		int totalSum = 0;
		jRadioButtonModeManuel.isSelected();
		Iterator iterator = slidersMap.keySet().iterator();
		while (iterator.hasNext()) {
			source = (JSlider) iterator.next();
			totalSum += source.getValue();
		}

		jTextFieldDureeTotale.setText(totalSum + ":00");
	}

	/**
	 * Bound to every radio button through the action map, and also called by initMappings and,
	 * through doClick, by restoreSettings. The manual branch enables the sliders and loads the
	 * manual weights. The preset branch locks the sliders and loads the chosen preset.
	 */
	@Action
	public void selectMode() {
		boolean manual = jRadioButtonModeManuel.isSelected();
		setSlidersEnabled(manual);
		if (manual) {
			// Recorded first, so that Apply can make manual the mode that restoreSettings returns
			// to.
			currentSelectedRadio = jRadioButtonModeManuel;
			WeightSet weightSet = Timegraph.getWeightsForMode(PORT_MODE.PORT_MANUEL);
			Iterator iterator = slidersMap.keySet().iterator();
			JSlider slider;
			while (iterator.hasNext()) {
				slider = (JSlider) iterator.next();
				slider.setValue((int) Math.rint(weightSet.getEntry((POSITION) slidersMap.get(slider)).getWeight()));
			}
			return;
		}

		// radiosMap holds only presets, so this search finds the one selected preset. If none is
		// selected, the sliders and currentSelectedRadio are left unchanged.
		Iterator iterator = radiosMap.keySet().iterator();
		JRadioButton radio;
		while (iterator.hasNext()) {
			radio = (JRadioButton) iterator.next();
			if (radio.isSelected()) {
				WeightSet weightSet = Timegraph.getWeightsForMode((PORT_MODE) radiosMap.get(radio));
				Iterator slidersIterator = slidersMap.keySet().iterator();
				JSlider slider;
				while (slidersIterator.hasNext()) {
					slider = (JSlider) slidersIterator.next();
					// Each weight is rounded by Math.rint, which rounds halves to even (4.5 gives
					// 4, 5.5 gives 6). Each setValue fires updateLabel, which keeps the labels and
					// the total in step.
					slider.setValue((int) Math.rint(weightSet.getEntry((POSITION) slidersMap.get(slider)).getWeight()));
				}
				// Set only once a selected preset has been found and loaded, so it always names a
				// radio button whose weights are on screen.
				currentSelectedRadio = radio;
				break;
			}
		}
		
			
	}

	// <editor-fold defaultstate="collapsed" desc="Déclarations de NetBeans">//GEN-BEGIN:variables
	private ButtonGroup buttonGroup1;
	/**
	 * Apply, Cancel and Help are wired in initComponents, and Help is hidden by initMappings.
	 */
	private JButton jButtonApply;
	private JButton jButtonCancel;
	private JButton jButtonHelp;
	private JLabel jLabel11;
	private JLabel jLabel12H;
	private JLabel jLabel13;
	private JLabel jLabel15;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel3H;
	private JLabel jLabel5;
	private JLabel jLabel6H;
	private JLabel jLabel7;
	private JLabel jLabel9;
	private JLabel jLabel9H;
	private JLabel jLabelCH;
	private JLabel jLabelFH;
	private JLabel jLabelModeDroite;
	private JLabel jLabelModeDroiteDessous;
	private JLabel jLabelModeGauche;
	private JLabel jLabelModeGaucheDessous;
	private JLabel jLabelModeIndiff;
	private JLabel jLabelModeMontrePoche;
	private JLabel jLabelTitle;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	/**
	 * Each preset radio button is a key of radiosMap and shares the selectMode action. The manual
	 * radio is kept out of that map.
	 */
	private JRadioButton jRadioButtonModeDroite;
	private JRadioButton jRadioButtonModeDroiteDessous;
	private JRadioButton jRadioButtonModeGauche;
	private JRadioButton jRadioButtonModeGaucheDessous;
	private JRadioButton jRadioButtonModeIndiff;
	private JRadioButton jRadioButtonModeManuel;
	private JRadioButton jRadioButtonModeMontrePoche;
	private JSeparator jSeparator3;
	private JSeparator jSeparator4;
	private JSeparator jSeparator5;
	private JSeparator jSeparator6;
	private JSeparator jSeparator7;
	private JSeparator jSeparator8;
	/**
	 * Each slider is a key of slidersMap, which is how the load, save, sum and enable loops reach
	 * it.
	 */
	private JSlider jSlider12H;
	private JSlider jSlider3H;
	private JSlider jSlider6H;
	private JSlider jSlider9H;
	private JSlider jSliderCH;
	private JSlider jSliderFH;
	/**
	 * Shows "<sum>:00" as written by updateLabel. It is never read back by the code.
	 */
	private JTextField jTextFieldDureeTotale;
	// </editor-fold>//GEN-END:variables

}
