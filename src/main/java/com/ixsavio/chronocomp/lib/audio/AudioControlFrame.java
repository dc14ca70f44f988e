/*
 * Shows one shared Swing window for reading and setting volume, balance and mute on sound cards.
 * It has a playback tab and a recording tab, and each tab holds a card combo, a main panel for the
 * card's own controls and a detail panel for one chosen port control. open() fills both card
 * combos from MixerManager, then runs refreshControls, which refills the tab's port combo and
 * loads the main panel, and refreshTuneGuis, which loads the detail panel. Slider and checkbox
 * listeners write user changes back through getSelectedMixer or getSelectedControl, and both of
 * those follow the selected tab. Once startTimer runs, actionPerformed re-reads the live values
 * into the selected tab every 100 ms.
 */
package com.ixsavio.chronocomp.lib.audio;

import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.lib.audio.MixerManager.PortControls;
import com.ixsavio.chronocomp.lib.audio.MixerManager.SoundCard;
import com.ixsavio.chronocomp.lib.swing.NoIconifyJFrame;
import com.ixsavio.chronocomp.ui.ChronoCompApp;
import com.ixsavio.licman.lib.win.Win32Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.module.ModuleDescriptor.Version;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Frame holding the audio controls. The private constructor and the static instance field make
 * open() the way to obtain it, and the frame is also the ActionListener of its own polling Timer.
 */
public class AudioControlFrame extends NoIconifyJFrame implements ActionListener {

	/**
	 * Polling timer, created by startTimer with this frame as its listener and null until then.
	 * The window-closing handler stops it without discarding it, so a later startTimer restarts
	 * the same object.
	 */
	Timer timer;
	
	/**
	 * Shared frame, created by the first open() call and returned by every later call. Nothing
	 * here clears it when the window is closed.
	 */
	private static AudioControlFrame instance;
	/**
	 * Replaced with MixerManager.getInstance() on each open() call and null before the first one;
	 * the card lists shown in both combos come from it.
	 */
	private MixerManager mixerManager;
	
	/**
	 * Resource map for this class, read at the start of the constructor. refreshControls takes the
	 * two window title texts from it, and openAdvancedSettings takes the dialog title prefix from
	 * it.
	 */
	ResourceMap resourceMap; 
	
	/**
	 * Main panel of the playback tab, which refreshControls fills with the selected card's
	 * playback controls. It is null until the end of the constructor.
	 */
	TuneGUI outputMainTuneGUI;
	/**
	 * Detail panel of the playback tab, which refreshTuneGuis fills with the port chosen in the
	 * playback port combo.
	 */
	TuneGUI outputTuneGUI;
	/**
	 * Main panel of the recording tab, which refreshControls fills with the selected card's
	 * capture controls.
	 */
	TuneGUI inputMainTuneGUI;
	/**
	 * Detail panel of the recording tab, which refreshTuneGuis fills with the port chosen in the
	 * recording port combo.
	 */
	TuneGUI inputTuneGUI;
	
	/**
	 * Defines detailed sound settings GUI
	 */
	final class TuneGUI {
		private JSlider balanceSlider;
		private JSlider volumeSlider;
		private JCheckBox muteBox;
		private JLabel balanceLabel;
		private JLabel volumeLabel;
		private JLabel minusLabel;
		private JLabel plusLabel;
		private JLabel titleLabel;
		/**
		 * Components that are all disabled together when no control is given. advancedButton is
		 * kept out of this array because it is hidden rather than disabled.
		 */
		private JComponent[] components;
        private JButton advancedButton;
		
		/**
		 * titleLabel is null for the detail panels and advancedButton is null for the main panels.
		 * setControl dereferences the sliders, labels and mute box without checks, so those
		 * arguments must be non-null.
		 */
		TuneGUI(JLabel titleLabel, JSlider balanceSlider, JLabel balanceLabel,
                JSlider volumeSlider, JLabel volumeLabel, JLabel minusLabel,
                JLabel plusLabel, JCheckBox muteBox, JButton advancedButton) {
			
			this.titleLabel    = titleLabel;
			this.balanceSlider = balanceSlider;
			this.volumeSlider  = volumeSlider;
			this.muteBox       = muteBox;
			this.balanceLabel  = balanceLabel;
			this.volumeLabel   = volumeLabel;
			this.minusLabel   = minusLabel;
			this.plusLabel    = plusLabel;
            this.advancedButton = advancedButton;
			
			// The array may hold a null titleLabel, and the disable loop in setControl skips null
			// entries.
			components = new JComponent[]{titleLabel, balanceSlider, balanceLabel, 
					volumeSlider, volumeLabel, minusLabel, plusLabel, muteBox};
		}
	
		/**
		 * Loads a control's current values into the widgets, or disables the whole group when
		 * controls is null. Balance, volume and mute are each enabled only when their getter
		 * returns a value, and a null value still moves the widget to a neutral position. For
		 * example, a port whose getBalance returns null and whose getVolume returns 40 ends with
		 * the balance slider at 50 and greyed out, and the volume slider at 40 and enabled.
		 */
		public final void setControl(PortControls controls) {
			if (titleLabel != null) {
				// The title follows only whether a control exists, not which of its values can be
				// read.
				titleLabel.setEnabled((controls != null));
			}
			
			if(controls == null) {
				for(JComponent component : components) {
					if (component != null) {
						component.setEnabled(false);
					}
				}
				
                // Hidden rather than disabled, so an empty port combo leaves no advanced button
                // visible at all.
                if (advancedButton != null) {
                	advancedButton.setVisible(false);
                }
			}
			else {
				// set the current balance from the control
				// (setting to a default value (50) if the control's balance getter returns null)
				{
					Integer ctrlValue = controls.getBalance();
					boolean isEnabled = (ctrlValue != null);
					// 50 is the midpoint of JSlider's default 0 to 100 range, because none of
					// these sliders set their own bounds.
					if (ctrlValue == null) 	ctrlValue = 50;

					// setValue fires the slider's change listener when the value changes, so
					// loading a value here also runs the write-back listener added in the
					// constructor.
					balanceSlider.setValue(ctrlValue);
					balanceSlider.setEnabled(isEnabled);
					balanceLabel.setEnabled(isEnabled);
				}
				
				// set the current volume from the control
				// (setting to a default value (75) if the control's volume getter returns null)
				{
					Integer ctrlValue = controls.getVolume();
					boolean isEnabled = (ctrlValue != null);
					// 75 is the same value the constructor gives every volume slider at start.
					if (ctrlValue == null)	ctrlValue = 75;
					
					volumeSlider.setValue(ctrlValue);
					volumeSlider.setEnabled(isEnabled);
					volumeLabel.setEnabled(isEnabled);
					// The minus and plus marks sit under the volume slider in the layout, so they
					// follow its enabled state rather than the balance state.
					minusLabel.setEnabled(isEnabled);
					plusLabel.setEnabled(isEnabled);
				}
				
				// set the current mute value from the control
				// (setting to false if the control's mute getter returns null)
				{
					Boolean ctrlValue = controls.getMute();
					final boolean isEnabled = (ctrlValue != null);
					// setSelected does not fire the checkbox's ActionListener, so loading the mute
					// state here writes nothing back to the control.
					if (ctrlValue == null)	ctrlValue = false;
					
					muteBox.setSelected(ctrlValue);
					muteBox.setEnabled(isEnabled);
				}

                if (advancedButton != null) {
					// Shown when the port has at least one boolean or float control for the
					// advanced dialog. For example, 0 boolean and 2 float controls sum to 2 and
					// show the button, while 0 and 0 hide it.
					boolean show = (controls.booleanControls.size() + controls.floatControls.size() != 0);
                     advancedButton.setVisible(show);
                }
			}
		}
	}
	
	/**
	 * Reloads the playback detail panel when a different port is picked. refreshControls detaches
	 * this listener while it refills the combo.
	 */
	ActionListener jComboBoxOutputControlListener = new ActionListener() {

		@Override
		public final void actionPerformed(ActionEvent e) {
			refreshTuneGuis();
		}
	};
	
	/**
	 * Reloads the recording detail panel when a different port is picked. refreshControls detaches
	 * this listener in the same way while it rebuilds the recording combo.
	 */
	ActionListener jComboBoxInputControlListener = new ActionListener() {

		@Override
		public final void actionPerformed(ActionEvent e) {
			refreshTuneGuis();
		}
	};

	/**
	 * Timer tick that re-reads the live values of the selected tab's card and port into its
	 * sliders and checkboxes, so changes made outside this window appear. It uses the same 50, 75
	 * and false defaults as TuneGUI.setControl, but it never changes which widgets are enabled. It
	 * does nothing when no card is selected or when neither tab panel is selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		final Component tab = this.jTabbedPane.getSelectedComponent();
		PortControls controls;
		
		// Only the visible tab is polled. The other tab is brought up to date by refreshControls
		// and refreshTuneGuis when the user switches to it.
		if(jPanelPlay.equals(tab)) {
			// The cast holds because the playback combo is only ever filled with SoundCard items
			// in open().
			SoundCard mixer = (SoundCard) jComboBoxOutputMixer.getSelectedItem();
			if (mixer != null) {
				{
					// Main panel data comes from the card's own playback controls, which may be
					// null for a card without them; in that case the main widgets keep their last
					// values.
					controls = mixer.getPlaybackControls();
					if (controls != null) {
						Integer v;
						if ( (v = controls.getBalance()) == null) {
							v = 50;	
						}
						// Setting a slider to a different value fires its change listener, which
						// writes the same value back through the card's playback controls.
						jSliderOutputMainBalance.setValue(v);

						if ( (v = controls.getVolume()) == null) {
							v = 75;	
						}
						jSliderOutputMainVolume.setValue(v);
						
						Boolean b;
						if ( (b = controls.getMute()) == null) {
							b = false;	
						}
						// setSelected fires no ActionEvent, so the mute listener and its shell-key
						// step do not run during a poll.
						this.jCheckBoxOutputMainMute.setSelected(b);
					}
				}

				{
					// Detail panel data comes from whatever port is chosen in the playback port
					// combo, which may be none.
					controls = (PortControls) this.jComboBoxOutputControl.getSelectedItem();
					if (controls != null) {
						Integer v;
						if ( (v = controls.getBalance()) == null) {
							v = 50;	
						}
						jSliderOutputBalance.setValue(v);

						if ( (v = controls.getVolume()) == null) {
							v = 75;	
						}
						jSliderOutputVolume.setValue(v);

						Boolean b;
						if ( (b = controls.getMute()) == null) {
							b = false;	
						}
						this.jCheckBoxOutputMute.setSelected(b);
					}
				}
			}
		}
		else if(jPanelRecord.equals(tab)) {
			// The recording branch mirrors the playback branch, using the card's capture controls
			// and the recording port combo.
			SoundCard mixer = (SoundCard) jComboBoxInputMixer.getSelectedItem();
			if (mixer != null) {
				{
					controls = mixer.getCaptureControls();
					if (controls != null) {
						Integer v;
						if ( (v = controls.getBalance()) == null) {
							v = 50;	
						}
						jSliderInputMainBalance.setValue(v);

						if ( (v = controls.getVolume()) == null) {
							v = 75;	
						}
						jSliderInputMainVolume.setValue(v);
						
						Boolean b;
						if ( (b = controls.getMute()) == null) {
							b = false;	
						}
						this.jCheckBoxInputMainMute.setSelected(b);
					}
				}

				{
					// The recording detail panel polls the port chosen in the recording combo,
					// independent of the playback combo's selection.
					controls = (PortControls) this.jComboBoxInputControl.getSelectedItem();
					if (controls != null) {
						Integer v;
						if ( (v = controls.getBalance()) == null) {
							v = 50;	
						}
						jSliderInputBalance.setValue(v);

						if ( (v = controls.getVolume()) == null) {	
							v = 75;
						}
						jSliderInputVolume.setValue(v);

						Boolean b;
						if ( (b = controls.getMute()) == null) {
							b = false;	
						}
						this.jCheckBoxInputMute.setSelected(b);
					}
				}
			}
		}
	}

	/**
	 * Starts or resumes polling every 100 ms. It reuses any earlier timer, so repeated calls never
	 * create a second one, and a call while the timer is already running only resets the delay.
	 */
	public final void startTimer() {
		if(this.timer != null) {
			this.timer.setDelay(100);
		}
		else {
			this.timer = new Timer(100, this);
		}
		
		// Guarded because the timer may still be running from an earlier call.
		if (!this.timer.isRunning()) {
			this.timer.start();
		}
	}

	/**
	 * Creates the shared frame on first use, and on every call reloads both card lists and
	 * refreshes the selected tab's panels. It is synchronized on the class so that two callers
	 * cannot each build a frame. Nothing here makes the frame visible.
	 */
	public static synchronized AudioControlFrame open(Image icon) {
		if (instance == null) {
			instance = new AudioControlFrame();
		}
		
		// A null icon leaves the frame's current icon in place.
		if (icon != null) {
			instance.setIconImage(icon);
		}

		instance.mixerManager = MixerManager.getInstance();
		// The component name becomes the class's full name, which overwrites the "Form" name set
		// in the constructor.
		instance.setName(instance.getClass().getName());
		
		// Emptying and refilling the card combos can fire their action listeners. Each of those
		// runs refreshControls and refreshTuneGuis against the partly filled lists.
		instance.jComboBoxInputMixer.removeAllItems();
		instance.jComboBoxOutputMixer.removeAllItems();
		
		// Capture cards feed the recording tab and playback cards feed the playback tab.
		List<SoundCard> sources = instance.mixerManager.getCaptureCards();
		List<SoundCard> targets = instance.mixerManager.getPlaybackCards();
		
		for (SoundCard source : sources) {
			instance.jComboBoxInputMixer.addItem(source);
		}
		
		for (SoundCard targetMixer : targets) {
			instance.jComboBoxOutputMixer.addItem(targetMixer);
		}
		
		// An explicit refresh loads the panels even when no combo event fired. For example, when
		// both card lists are empty, refreshControls shows the text2 title and setControl(null)
		// disables the main panel.
		instance.refreshControls();
		instance.refreshTuneGuis();
		
		return instance;
	}
	
	/**
	 * Any tab other than playback counts as recording, so this returns the recording port whenever
	 * the playback tab is not selected. The detail sliders and mute boxes of both tabs write
	 * through this method, and so does the advanced dialog.
	 */
	private PortControls getSelectedControl() {
		final Component tab = this.jTabbedPane.getSelectedComponent();
		
		if (this.jPanelPlay.equals(tab)) {
			return (PortControls) this.jComboBoxOutputControl.getSelectedItem();
		}
		else {
			return (PortControls) this.jComboBoxInputControl.getSelectedItem();
		}
	}

	/**
	 * Uses the same tab rule as getSelectedControl. The main panels' listeners reach the card
	 * through it at event time.
	 */
	private SoundCard getSelectedMixer() {
		final Component tab = this.jTabbedPane.getSelectedComponent();
		
		if (this.jPanelPlay.equals(tab)) {
			return (SoundCard) this.jComboBoxOutputMixer.getSelectedItem();
		}
		else {
			return (SoundCard) this.jComboBoxInputMixer.getSelectedItem();
		}
	}

	/**
	 * Rebuilds the selected tab's port combo from the selected card and loads that card's main
	 * controls into the tab's main panel, then updates the window title for both tabs. The combo's
	 * listener is detached during the rebuild so that the selection changes caused by clearing and
	 * adding items do not each reload the detail panel. Callers run refreshTuneGuis afterwards to
	 * load it once.
	 */
	private void refreshControls() {
		final Component tab = this.jTabbedPane.getSelectedComponent();
		// Stays null when no card is selected, which makes setControl disable the main panel.
		PortControls controls = null;

		if(this.jPanelPlay.equals(tab)) {
			this.jComboBoxOutputControl.removeActionListener(jComboBoxOutputControlListener);
			this.jComboBoxOutputControl.removeAllItems();
			
			SoundCard mixer = (SoundCard) this.jComboBoxOutputMixer.getSelectedItem();
			if (mixer != null) {
				for (PortControls control : mixer.getControls()) {
					// Ports whose isSource() is false go to playback; the same card's source ports
					// appear only on the recording tab.
					if(!control.isSource()) {
						this.jComboBoxOutputControl.addItem(control);
					}
				}
				
				controls = mixer.getPlaybackControls();
			}
			
			// Checked because this method is reachable from listeners added in the constructor
			// before the TuneGUI objects exist.
			if (outputMainTuneGUI != null) {
				outputMainTuneGUI.setControl(controls);
			}
			
			// Reattached only after the combo holds its final items, so later user picks reload
			// the detail panel again.
			this.jComboBoxOutputControl.addActionListener(jComboBoxOutputControlListener);
		}
		else if(jPanelRecord.equals(tab)) {
			this.jComboBoxInputControl.removeActionListener(jComboBoxInputControlListener);
			this.jComboBoxInputControl.removeAllItems();
			
			SoundCard mixer = (SoundCard) this.jComboBoxInputMixer.getSelectedItem();
			if (mixer != null) {
				// Only source ports are listed here; the playback tab takes the rest of the same
				// card's ports.
				for (PortControls control : mixer.getControls()) {
					if(control.isSource()) {
						this.jComboBoxInputControl.addItem(control);
					}
				}
				
				// The card's capture controls feed the recording main panel, and a null value
				// disables it.
				controls = mixer.getCaptureControls();
			}
			
			if (inputMainTuneGUI != null) {
				inputMainTuneGUI.setControl(controls);
			}
			
			this.jComboBoxInputControl.addActionListener(jComboBoxInputControlListener);
		}
		
		// Both counts are read on every call, whichever tab is selected.
		boolean playOk = this.jComboBoxOutputMixer.getItemCount() != 0;
		boolean recOK  = jComboBoxInputMixer.getItemCount() != 0;

		// The alternate text2 title is used only when neither tab has a card. For example, 0
		// playback cards and 1 capture card still give the normal title.
		String title = (!playOk && !recOK)?
							this.resourceMap.getString("jLabelTitle.text2") :
							this.resourceMap.getString("jLabelTitle.text");
		this.jLabelTitle.setText(title);
	}

	/**
	 * Loads the selected tab's chosen port into its detail panel, or disables that panel when the
	 * port combo is empty. It does nothing if neither tab panel is selected.
	 */
	private void refreshTuneGuis() {
		final Component tab = this.jTabbedPane.getSelectedComponent();
		PortControls controls;

		if(jPanelPlay.equals(tab)) {
			controls = (PortControls) this.jComboBoxOutputControl.getSelectedItem();
			if (outputTuneGUI != null) {
				outputTuneGUI.setControl(controls);
			}
		}
		else if(jPanelRecord.equals(tab)) {
			// The recording tab reads only its own port combo, so a pick on the playback tab does
			// not affect it.
			controls = (PortControls) this.jComboBoxInputControl.getSelectedItem();
			if (inputTuneGUI != null) {
				inputTuneGUI.setControl(controls);
			}
		}
	}

	/**
	 * Opens the advanced dialog for the port chosen on the selected tab. The title is the resource
	 * text, " - " and the port's toString. Nothing happens when no port is chosen.
	 */
	private void openAdvancedSettings() {
		final PortControls controls = getSelectedControl();
		if (controls != null) {
			final String title = resourceMap.getString("advancedSettings") + " - " + controls;
			// The port's boolean and float control lists are passed as they are. The same lists
			// decide whether TuneGUI.setControl shows the advanced button.
			final AudioControlDlg dlg = new AudioControlDlg(this, title, controls.booleanControls, controls.floatControls);
			dlg.setVisible(true);
		}
	}

	/**
	 * Builds every widget, adds listeners that write user changes to the sound controls, lays out
	 * both tabs, and finally binds the widgets into four TuneGUI groups. Listeners look up the
	 * selected card or port when the event arrives rather than keeping a reference to it.
	 */
	private AudioControlFrame() {
		ChronoCompApp app = Application.getInstance(ChronoCompApp.class);
		// Field copy of the resource map, which refreshControls and openAdvancedSettings read
		// later.
		this.resourceMap = app.getContext().getResourceMap(AudioControlFrame.class);

		jTabbedPane = new JTabbedPane();
        jPanelPlay = new JPanel();
        jComboBoxOutputMixer = new JComboBox<SoundCard>();
        jLabel2 = new JLabel();
        jPanelLectureMain = new JPanel();
        jLabelOutputMainTitle = new JLabel();
        jSliderOutputMainBalance = new JSlider();
        jSeparator1 = new JSeparator();
        jLabelOutputMainBalance = new JLabel();
        jLabelOutputMainVolume = new JLabel();
        jSliderOutputMainVolume = new JSlider();
        jCheckBoxOutputMainMute = new JCheckBox();
        jLabelOutputMainPlus = new JLabel();
        jLabelOutputMainMoins = new JLabel();
        jPanel4 = new JPanel();
        jComboBoxOutputControl = new JComboBox<PortControls>();
        jLabelOutputBalance = new JLabel();
        jSliderOutputBalance = new JSlider();
        jLabelOutputVolume = new JLabel();
        jSliderOutputVolume = new JSlider();
        jCheckBoxOutputMute = new JCheckBox();
        jLabelOutputMoins = new JLabel();
        jLabelOutputPlus = new JLabel();
		jButtonOutputAdvanced = new JButton();
        jPanelRecord = new JPanel();
        jComboBoxInputMixer = new JComboBox<SoundCard>();
        jLabel1 = new JLabel();
        jPanelRecordMain = new JPanel();
        jLabelInputMainTitle = new JLabel();
        jSliderInputMainBalance = new JSlider();
        jSeparator2 = new JSeparator();
        jLabelInputMainBalance = new JLabel();
        jLabelInputMainVolume = new JLabel();
        jSliderInputMainVolume = new JSlider();
        jCheckBoxInputMainMute = new JCheckBox();
        jLabelInputMainMoins = new JLabel();
        jLabelInputMainPlus = new JLabel();
        jPanel6 = new JPanel();
        jComboBoxInputControl = new JComboBox<PortControls>();
        jLabelInputBalance = new JLabel();
        jSliderInputBalance = new JSlider();
        jLabelInputVolume = new JLabel();
        jSliderInputVolume = new JSlider();
        jCheckBoxInputMute = new JCheckBox();
        jLabelInputPlus = new JLabel();
        jLabelInputMoins = new JLabel();
		jButtonInputAdvanced = new JButton();
        jPanel1 = new JPanel();
        jLabelTitle = new JLabel();

        // Closing disposes the window, but the static instance keeps the object, so open() can
        // return it again.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // This local copy shadows the field for the rest of the constructor; both come from the
        // same lookup for AudioControlFrame.
        ResourceMap resourceMap = ((ChronoCompApp)Application.getInstance(ChronoCompApp.class)).getContext().getResourceMap(AudioControlFrame.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setLocationByPlatform(true);
        setName("Form"); // NOI18N
        setResizable(false);
        // Closing the window stops polling, and a later startTimer restarts the same timer.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                 if (timer != null) {
                     timer.stop();
                 }
            }
        });

        jTabbedPane.setName("jTabbedPane"); // NOI18N
        // Switching tabs reloads the newly visible tab, because refreshControls, refreshTuneGuis
        // and the timer only act on the selected tab.
        jTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                refreshControls();
                refreshTuneGuis();
            }
        });

        jPanelPlay.setName("jPanelPlay"); // NOI18N

        jComboBoxOutputMixer.setFont(resourceMap.getFont("jComboBoxOutputMixer.font")); // NOI18N
        jComboBoxOutputMixer.setName("jComboBoxOutputMixer"); // NOI18N
        // Picking another playback card rebuilds its port list and reloads both of the tab's
        // panels.
        jComboBoxOutputMixer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                refreshControls();
                refreshTuneGuis();
            }
        });

		
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jPanelLectureMain.setBorder(BorderFactory.createTitledBorder(""));
        jPanelLectureMain.setName("jPanelLectureMain"); // NOI18N

        jLabelOutputMainTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelOutputMainTitle.setText(resourceMap.getString("jLabelOutputMainTitle.text")); // NOI18N
        jLabelOutputMainTitle.setName("jLabelOutputMainTitle"); // NOI18N

        // Ticks fall at 0, 50 and 100 on the default range; the middle tick marks 50, which is
        // also the balance default.
        jSliderOutputMainBalance.setMajorTickSpacing(50);
        jSliderOutputMainBalance.setPaintTicks(true);
        jSliderOutputMainBalance.setName("jSliderOutputMainBalance"); // NOI18N
        // Writes the slider value to the playback controls of the card returned by
        // getSelectedMixer, which follows the selected tab. Cards without playback controls are
        // skipped.
        jSliderOutputMainBalance.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                SoundCard mixer = getSelectedMixer();
                if (mixer != null) {
                    int percent = jSliderOutputMainBalance.getValue();
                    if (mixer.getPlaybackControls() != null) {
                        mixer.getPlaybackControls().setBalance(percent);
                    }
                }
            }
        });

        jSeparator1.setName("jSeparator1"); // NOI18N

        jLabelOutputMainBalance.setLabelFor(jSliderOutputMainBalance);
        jLabelOutputMainBalance.setText(resourceMap.getString("jLabelOutputMainBalance.text")); // NOI18N
        jLabelOutputMainBalance.setName("jLabelOutputMainBalance"); // NOI18N

        jLabelOutputMainVolume.setLabelFor(jSliderOutputMainVolume);
        jLabelOutputMainVolume.setText(resourceMap.getString("jLabelOutputMainVolume.text")); // NOI18N
        jLabelOutputMainVolume.setName("jLabelOutputMainVolume"); // NOI18N

        // Ticks every 10 across the default 0 to 100 range.
        jSliderOutputMainVolume.setMajorTickSpacing(10);
        jSliderOutputMainVolume.setPaintTicks(true);
        // The initial value of 75 matches the volume default used when a control reports no
        // volume.
        jSliderOutputMainVolume.setValue(75);
        jSliderOutputMainVolume.setName("jSliderOutputMainVolume"); // NOI18N
        // Plays the default toolkit beep on each mouse release over the slider. Only the main
        // playback volume slider has this mouse listener.
        jSliderOutputMainVolume.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                toolkit.beep();
            }
        });
        // Main playback volume writes to the selected card's playback controls. actionPerformed
        // also sets this slider on each poll.
        jSliderOutputMainVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                SoundCard mixer = getSelectedMixer();
                if (mixer != null) {
                    int percent = jSliderOutputMainVolume.getValue();
                    if (mixer.getPlaybackControls() != null) {
                        mixer.getPlaybackControls().setVolume(percent);
                    }
                }
            }
        });

        jCheckBoxOutputMainMute.setText(resourceMap.getString("jCheckBoxOutputMainMute.text")); // NOI18N
        jCheckBoxOutputMainMute.setName("jCheckBoxOutputMainMute"); // NOI18N
        // Mutes through the card's playback controls. On Windows with an OS version of 6.0 or
        // later, it also passes the same flag to Win32Utils.sendShellKeys.
        jCheckBoxOutputMainMute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SoundCard mixer = getSelectedMixer();
                if (mixer != null) {
                    boolean mute = jCheckBoxOutputMainMute.isSelected();
                    if (mixer.getPlaybackControls() != null) {
                        mixer.getPlaybackControls().setMute(mute);
                    }
                    // Version.parse("6.0").compareTo of the running version is at most 0 when the
                    // running version is 6.0 or higher. For example, "10.0" passes and "5.1" does
                    // not. Version.parse throws IllegalArgumentException for a string it cannot
                    // parse.
                    if (OS.isWin() && Version.parse("6.0").compareTo(Version.parse(OS.version)) <= 0) {
                        Win32Utils.sendShellKeys(mute);
                    }
                }
            }
        });

        jLabelOutputMainPlus.setText(resourceMap.getString("jLabelOutputMainPlus.text")); // NOI18N
        jLabelOutputMainPlus.setName("jLabelOutputMainPlus"); // NOI18N

        jLabelOutputMainMoins.setText(resourceMap.getString("jLabelOutputMainMoins.text")); // NOI18N
        jLabelOutputMainMoins.setName("jLabelOutputMainMoins"); // NOI18N

        // The main playback panel stacks the title, separator, balance, volume, the minus and plus
        // marks and the mute box. Widths prefer 172 and can grow.
        GroupLayout jPanelLectureMainLayout = new GroupLayout(jPanelLectureMain);
        jPanelLectureMain.setLayout(jPanelLectureMainLayout);
        jPanelLectureMainLayout.setHorizontalGroup(
            jPanelLectureMainLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jLabelOutputMainBalance)
            .addComponent(jSliderOutputMainBalance, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
            .addComponent(jLabelOutputMainVolume)
            .addGroup(jPanelLectureMainLayout.createSequentialGroup()
                .addComponent(jLabelOutputMainMoins)
                .addPreferredGap(ComponentPlacement.RELATED, 154, Short.MAX_VALUE)
                .addComponent(jLabelOutputMainPlus))
            .addComponent(jSliderOutputMainVolume, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
            .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
            .addGroup(jPanelLectureMainLayout.createSequentialGroup()
                .addComponent(jCheckBoxOutputMainMute)
                .addContainerGap())
            .addComponent(jLabelOutputMainTitle, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
        );
        jPanelLectureMainLayout.setVerticalGroup(
            jPanelLectureMainLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelLectureMainLayout.createSequentialGroup()
                .addComponent(jLabelOutputMainTitle)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelOutputMainBalance)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderOutputMainBalance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jLabelOutputMainVolume, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderOutputMainVolume, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanelLectureMainLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelOutputMainMoins)
                    .addComponent(jLabelOutputMainPlus))
                .addPreferredGap(ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
                .addComponent(jCheckBoxOutputMainMute))
        );

        jPanel4.setBorder(BorderFactory.createTitledBorder(""));
        jPanel4.setName("jPanel4"); // NOI18N

        jComboBoxOutputControl.setFont(resourceMap.getFont("jComboBoxOutputControl.font")); // NOI18N
        jComboBoxOutputControl.setName("jComboBoxOutputControl"); // NOI18N

        jLabelOutputBalance.setLabelFor(jSliderOutputBalance);
        jLabelOutputBalance.setText(resourceMap.getString("jLabelOutputBalance.text")); // NOI18N
        jLabelOutputBalance.setName("jLabelOutputBalance"); // NOI18N

        jSliderOutputBalance.setMajorTickSpacing(50);
        jSliderOutputBalance.setPaintTicks(true);
        jSliderOutputBalance.setName("jSliderOutputBalance"); // NOI18N
        // Detail sliders write to the port chosen on the selected tab through getSelectedControl,
        // and write nothing when that combo is empty.
        jSliderOutputBalance.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                PortControls controls = getSelectedControl();
                if (controls != null) {
                    controls.setBalance(jSliderOutputBalance.getValue());
                }
            }
        });

        jLabelOutputVolume.setLabelFor(jSliderOutputVolume);
        jLabelOutputVolume.setText(resourceMap.getString("jLabelOutputVolume.text")); // NOI18N
        jLabelOutputVolume.setName("jLabelOutputVolume"); // NOI18N

        jSliderOutputVolume.setMajorTickSpacing(10);
        jSliderOutputVolume.setPaintTicks(true);
        jSliderOutputVolume.setValue(75);
        jSliderOutputVolume.setName("jSliderOutputVolume"); // NOI18N
        jSliderOutputVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                // Detail volume writes the slider value to the chosen port each time the value
                // changes, including changes made by setControl and by polling.
                PortControls controls = getSelectedControl();
                if (controls != null) {
                    controls.setVolume(jSliderOutputVolume.getValue());
                }
            }
        });

        jCheckBoxOutputMute.setText(resourceMap.getString("jCheckBoxOutputMute.text")); // NOI18N
        jCheckBoxOutputMute.setName("jCheckBoxOutputMute"); // NOI18N
        // Uses the same Windows 6.0-or-later shell-key step as the main playback mute box; neither
        // recording mute box has this step.
        jCheckBoxOutputMute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PortControls controls = getSelectedControl();
                if (controls != null) {
                    boolean mute = jCheckBoxOutputMute.isSelected();
                    controls.setMute(mute);
                    if (OS.isWin() && Version.parse("6.0").compareTo(Version.parse(OS.version)) <= 0) {
                        Win32Utils.sendShellKeys(mute);
                    }
                }
            }
        });

        jLabelOutputMoins.setText(resourceMap.getString("jLabelOutputMoins.text")); // NOI18N
        jLabelOutputMoins.setName("jLabelOutputMoins"); // NOI18N

        jLabelOutputPlus.setText(resourceMap.getString("jLabelOutputPlus.text")); // NOI18N
        jLabelOutputPlus.setName("jLabelOutputPlus"); // NOI18N

		jButtonOutputAdvanced.setText(resourceMap.getString("jButtonOutputAdvanced.text")); // NOI18N
		jButtonOutputAdvanced.setName("jButtonOutputAdvanced");
		// Both advanced buttons call the same method, which picks the port by the selected tab.
		jButtonOutputAdvanced.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				openAdvancedSettings();
			}
		});

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The mute box and advanced button share the bottom row, separated by a gap that prefers
        // 34 and absorbs any extra width.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jLabelOutputVolume)
            .addComponent(jLabelOutputBalance)
            .addGroup(jPanel4Layout.createSequentialGroup()
				.addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabelOutputMoins, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
					.addComponent(jCheckBoxOutputMute))
				.addPreferredGap(ComponentPlacement.RELATED, 34, Short.MAX_VALUE)
				.addGroup(jPanel4Layout.createParallelGroup(Alignment.TRAILING)
					.addComponent(jButtonOutputAdvanced)
                    .addComponent(jLabelOutputPlus)))
            .addComponent(jSliderOutputVolume, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
            .addComponent(jSliderOutputBalance, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
            .addComponent(jComboBoxOutputControl, 0, 168, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addComponent(jComboBoxOutputControl, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabelOutputBalance)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderOutputBalance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jLabelOutputVolume)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderOutputVolume, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelOutputMoins)
                    .addComponent(jLabelOutputPlus))
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jButtonOutputAdvanced)
                    .addComponent(jCheckBoxOutputMute)))
        );

        // The playback tab puts the card combo on top and the main and detail panels side by side
        // below it; the detail panel takes any extra width.
        GroupLayout jPanelPlayLayout = new GroupLayout(jPanelPlay);
        jPanelPlay.setLayout(jPanelPlayLayout);
        jPanelPlayLayout.setHorizontalGroup(
            jPanelPlayLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelPlayLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPlayLayout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(Alignment.LEADING, jPanelPlayLayout.createSequentialGroup()
                        .addComponent(jPanelLectureMain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(Alignment.LEADING, jPanelPlayLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jComboBoxOutputMixer, 0, 212, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelPlayLayout.setVerticalGroup(
            jPanelPlayLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelPlayLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelPlayLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jComboBoxOutputMixer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanelPlayLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanelLectureMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Playback is the first tab added, so it is the selected tab when the frame first appears.
        jTabbedPane.addTab(resourceMap.getString("jPanelPlay.TabConstraints.tabTitle"), jPanelPlay); // NOI18N

        jPanelRecord.setName("jPanelRecord"); // NOI18N

        jComboBoxInputMixer.setFont(resourceMap.getFont("jComboBoxInputMixer.font")); // NOI18N
        jComboBoxInputMixer.setName("jComboBoxInputMixer"); // NOI18N
        // Picking another recording card rebuilds its port list and reloads both recording panels.
        jComboBoxInputMixer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                refreshControls();
                refreshTuneGuis();
            }
        });

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jPanelRecordMain.setBorder(BorderFactory.createTitledBorder(""));
        jPanelRecordMain.setName("jPanelRecordMain"); // NOI18N
        // The main recording panel has a fixed preferred size of 182 by 214; the main playback
        // panel has none and sizes from its contents.
        jPanelRecordMain.setPreferredSize(new Dimension(182, 214));

        jLabelInputMainTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelInputMainTitle.setText(resourceMap.getString("jLabelInputMainTitle.text")); // NOI18N
        jLabelInputMainTitle.setName("jLabelInputMainTitle"); // NOI18N

        jSliderInputMainBalance.setMajorTickSpacing(50);
        jSliderInputMainBalance.setPaintTicks(true);
        jSliderInputMainBalance.setName("jSliderInputMainBalance"); // NOI18N
        // Main recording balance writes to the selected card's capture controls and skips cards
        // without them.
        jSliderInputMainBalance.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                SoundCard mixer = getSelectedMixer();
                if (mixer != null) {
                    int percent = jSliderInputMainBalance.getValue();
                    if (mixer.getCaptureControls() != null) {
                        mixer.getCaptureControls().setBalance(percent);
                    }
                }
            }
        });

        jSeparator2.setName("jSeparator2"); // NOI18N

        jLabelInputMainBalance.setLabelFor(jSliderInputMainBalance);
        jLabelInputMainBalance.setText(resourceMap.getString("jLabelInputMainBalance.text")); // NOI18N
        jLabelInputMainBalance.setName("jLabelInputMainBalance"); // NOI18N

        jLabelInputMainVolume.setLabelFor(jSliderInputMainVolume);
        jLabelInputMainVolume.setText(resourceMap.getString("jLabelInputMainVolume.text")); // NOI18N
        jLabelInputMainVolume.setName("jLabelInputMainVolume"); // NOI18N

        jSliderInputMainVolume.setMajorTickSpacing(10);
        jSliderInputMainVolume.setPaintTicks(true);
        jSliderInputMainVolume.setValue(75);
        jSliderInputMainVolume.setName("jSliderInputMainVolume"); // NOI18N
        // Main recording volume writes to the selected card's capture controls; unlike the
        // playback volume slider, it has no beep on release.
        jSliderInputMainVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                SoundCard mixer = getSelectedMixer();
                if (mixer != null) {
                    int percent = jSliderInputMainVolume.getValue();
                    if (mixer.getCaptureControls() != null) {
                        mixer.getCaptureControls().setVolume(percent);
                    }
                }
            }
        });

        jCheckBoxInputMainMute.setText(resourceMap.getString("jCheckBoxInputMainMute.text")); // NOI18N
        jCheckBoxInputMainMute.setName("jCheckBoxInputMainMute"); // NOI18N
        // Main recording mute writes only to the card's capture controls, with no shell-key step.
        jCheckBoxInputMainMute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                SoundCard mixer = getSelectedMixer();
                if (mixer != null) {
                    boolean mute = jCheckBoxInputMainMute.isSelected();
                    if (mixer.getCaptureControls() != null) {
                        mixer.getCaptureControls().setMute(mute);
                    }
                }
            }
        });

        jLabelInputMainMoins.setText(resourceMap.getString("jLabelInputMainMoins.text")); // NOI18N
        jLabelInputMainMoins.setName("jLabelInputMainMoins"); // NOI18N

        jLabelInputMainPlus.setText(resourceMap.getString("jLabelInputMainPlus.text")); // NOI18N
        jLabelInputMainPlus.setName("jLabelInputMainPlus"); // NOI18N

        GroupLayout jPanelRecordMainLayout = new GroupLayout(jPanelRecordMain);
        jPanelRecordMain.setLayout(jPanelRecordMainLayout);
        jPanelRecordMainLayout.setHorizontalGroup(
            jPanelRecordMainLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jLabelInputMainBalance)
            .addComponent(jSliderInputMainBalance, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
            .addComponent(jLabelInputMainVolume)
            .addComponent(jSliderInputMainVolume, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
            .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
            .addGroup(jPanelRecordMainLayout.createSequentialGroup()
                .addComponent(jLabelInputMainMoins)
                .addPreferredGap(ComponentPlacement.RELATED, 154, Short.MAX_VALUE)
                .addComponent(jLabelInputMainPlus))
            .addGroup(jPanelRecordMainLayout.createSequentialGroup()
                .addComponent(jCheckBoxInputMainMute)
                .addContainerGap())
            .addComponent(jLabelInputMainTitle, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
        );
        jPanelRecordMainLayout.setVerticalGroup(
            jPanelRecordMainLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelRecordMainLayout.createSequentialGroup()
                .addComponent(jLabelInputMainTitle)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabelInputMainBalance)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderInputMainBalance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jLabelInputMainVolume, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderInputMainVolume, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanelRecordMainLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelInputMainMoins)
                    .addComponent(jLabelInputMainPlus))
                .addPreferredGap(ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
                .addComponent(jCheckBoxInputMainMute))
        );

        jPanel6.setBorder(BorderFactory.createTitledBorder(""));
        jPanel6.setName("jPanel6"); // NOI18N
        // The recording detail panel has a preferred size of 178 by 214, set next to the 182 by
        // 214 of its neighbouring main panel.
        jPanel6.setPreferredSize(new Dimension(178, 214));

        jComboBoxInputControl.setFont(resourceMap.getFont("jComboBoxInputControl.font")); // NOI18N
        jComboBoxInputControl.setName("jComboBoxInputControl"); // NOI18N

        jLabelInputBalance.setLabelFor(jSliderInputBalance);
        jLabelInputBalance.setText(resourceMap.getString("jLabelInputBalance.text")); // NOI18N
        jLabelInputBalance.setName("jLabelInputBalance"); // NOI18N

        jSliderInputBalance.setMajorTickSpacing(50);
        jSliderInputBalance.setPaintTicks(true);
        jSliderInputBalance.setName("jSliderInputBalance"); // NOI18N
        // Recording detail balance goes through getSelectedControl, which returns the recording
        // port whenever the playback tab is not selected.
        jSliderInputBalance.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                PortControls controls = getSelectedControl();
                if (controls != null) {
                    controls.setBalance(jSliderInputBalance.getValue());
                }
            }
        });

        jLabelInputVolume.setLabelFor(jSliderInputVolume);
        jLabelInputVolume.setText(resourceMap.getString("jLabelInputVolume.text")); // NOI18N
        jLabelInputVolume.setName("jLabelInputVolume"); // NOI18N

        jSliderInputVolume.setMajorTickSpacing(10);
        jSliderInputVolume.setPaintTicks(true);
        jSliderInputVolume.setValue(75);
        jSliderInputVolume.setName("jSliderInputVolume"); // NOI18N
        jSliderInputVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                PortControls controls = getSelectedControl();
                if (controls != null) {
                    controls.setVolume(jSliderInputVolume.getValue());
                }
            }
        });

        jCheckBoxInputMute.setText(resourceMap.getString("jCheckBoxInputMute.text")); // NOI18N
        jCheckBoxInputMute.setName("jCheckBoxInputMute"); // NOI18N
        // Recording detail mute writes only the port's mute state.
        jCheckBoxInputMute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                PortControls controls = getSelectedControl();
                if (controls != null) {
                    controls.setMute(jCheckBoxInputMute.isSelected());
                }
            }
        });

        jLabelInputPlus.setText(resourceMap.getString("jLabelInputPlus.text")); // NOI18N
        jLabelInputPlus.setName("jLabelInputPlus"); // NOI18N

        jLabelInputMoins.setText(resourceMap.getString("jLabelInputMoins.text")); // NOI18N
        jLabelInputMoins.setName("jLabelInputMoins"); // NOI18N

		jButtonInputAdvanced.setText(resourceMap.getString("jButtonInputAdvanced.text")); // NOI18N
		jButtonInputAdvanced.setName("jButtonInputAdvanced");
		jButtonInputAdvanced.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				openAdvancedSettings();
			}
		});

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jLabelInputVolume)
            .addComponent(jLabelInputBalance)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jLabelInputMoins, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 143, Short.MAX_VALUE)
                .addComponent(jLabelInputPlus))
            .addComponent(jSliderInputBalance, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
            .addComponent(jSliderInputVolume, GroupLayout.DEFAULT_SIZE, 168, Short.MAX_VALUE)
            .addComponent(jComboBoxInputControl, 0, 168, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
				.addComponent(jCheckBoxInputMute)
				.addPreferredGap(ComponentPlacement.RELATED, 34, Short.MAX_VALUE)
				.addComponent(jButtonInputAdvanced))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jComboBoxInputControl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabelInputBalance)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderInputBalance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(11, 11, 11)
                .addComponent(jLabelInputVolume)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSliderInputVolume, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabelInputMoins)
                    .addComponent(jLabelInputPlus))
                .addPreferredGap(ComponentPlacement.RELATED, 7, Short.MAX_VALUE)
				.addGroup(jPanel6Layout.createParallelGroup(Alignment.BASELINE)
					.addComponent(jButtonInputAdvanced)
					.addComponent(jCheckBoxInputMute)))
        );

        // The recording tab uses the same arrangement as the playback tab, but its two panels
        // prefer a height of 212.
        GroupLayout jPanelRecordLayout = new GroupLayout(jPanelRecord);
        jPanelRecord.setLayout(jPanelRecordLayout);
        jPanelRecordLayout.setHorizontalGroup(
            jPanelRecordLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelRecordLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelRecordLayout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(Alignment.LEADING, jPanelRecordLayout.createSequentialGroup()
                        .addComponent(jPanelRecordMain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(Alignment.LEADING, jPanelRecordLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jComboBoxInputMixer, 0, 212, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelRecordLayout.setVerticalGroup(
            jPanelRecordLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelRecordLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelRecordLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBoxInputMixer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanelRecordLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jPanel6, GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE)
                    .addComponent(jPanelRecordMain, GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Recording is the second tab, and selecting it reloads its panels through the tab
        // listener.
        jTabbedPane.addTab(resourceMap.getString("jPanelRecord.TabConstraints.tabTitle"), jPanelRecord); // NOI18N

        jPanel1.setBorder(BorderFactory.createTitledBorder(""));
        jPanel1.setName("jPanel1"); // NOI18N

        jLabelTitle.setFont(resourceMap.getFont("jLabelTitle.font")); // NOI18N
        // Starts with the normal title; refreshControls switches it to text2 when neither combo
        // has a card.
        jLabelTitle.setText(resourceMap.getString("jLabelTitle.text")); // NOI18N
        jLabelTitle.setName("jLabelTitle"); // NOI18N

        // jPanel1 keeps its default layout and holds only the title label.
        jPanel1.add(jLabelTitle);


        // The frame content puts the title panel above the tab pane, both with a preferred width
        // of 401.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jTabbedPane, GroupLayout.PREFERRED_SIZE, 401, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jTabbedPane, GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE)
                .addContainerGap())
        );

		// Sizes the frame to its contents before the TuneGUI objects are built;
		// setResizable(false) above keeps that size.
		this.pack();
		
		
		// Main groups get a title label and no advanced button, while detail groups get the
		// reverse. These four objects are the only link between setControl and the widgets.
		outputMainTuneGUI = new TuneGUI(jLabelOutputMainTitle, jSliderOutputMainBalance, 
				jLabelOutputMainBalance, jSliderOutputMainVolume, 
				jLabelOutputMainVolume, jLabelOutputMainMoins, 
				jLabelOutputMainPlus, jCheckBoxOutputMainMute, null);

		// Detail groups have no title label, so setControl leaves the detail panels' headers
		// alone, and only the advanced button shows whether extra controls exist.
		outputTuneGUI = new TuneGUI(null, jSliderOutputBalance, 
				jLabelOutputBalance, jSliderOutputVolume, 
				jLabelOutputVolume, jLabelOutputMoins, 
				jLabelOutputPlus, jCheckBoxOutputMute, jButtonOutputAdvanced);

		inputMainTuneGUI = new TuneGUI(jLabelInputMainTitle, jSliderInputMainBalance, 
				jLabelInputMainBalance, jSliderInputMainVolume, 
				jLabelInputMainVolume, jLabelInputMainMoins, 
				jLabelInputMainPlus, jCheckBoxInputMainMute, null);

		inputTuneGUI = new TuneGUI(null, jSliderInputBalance, 
				jLabelInputBalance, jSliderInputVolume, 
				jLabelInputVolume, jLabelInputMoins, 
				jLabelInputPlus, jCheckBoxInputMute, jButtonInputAdvanced);
	}

	// GUI variables
    private JButton jButtonInputAdvanced;
    private JButton jButtonOutputAdvanced;
    private JCheckBox jCheckBoxInputMainMute;
    private JCheckBox jCheckBoxInputMute;
    private JCheckBox jCheckBoxOutputMainMute;
    private JCheckBox jCheckBoxOutputMute;
    /**
     * The combos are declared raw but built as JComboBox<PortControls> or JComboBox<SoundCard>,
     * and every read casts getSelectedItem to the matching type.
     */
    private JComboBox jComboBoxInputControl;
    private JComboBox jComboBoxInputMixer;
    private JComboBox jComboBoxOutputControl;
    private JComboBox jComboBoxOutputMixer;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabelInputBalance;
    private JLabel jLabelInputMainBalance;
    private JLabel jLabelInputMainMoins;
    private JLabel jLabelInputMainPlus;
    private JLabel jLabelInputMainTitle;
    private JLabel jLabelInputMainVolume;
    private JLabel jLabelInputMoins;
    private JLabel jLabelInputPlus;
    private JLabel jLabelInputVolume;
    private JLabel jLabelOutputBalance;
    private JLabel jLabelOutputMainBalance;
    private JLabel jLabelOutputMainMoins;
    private JLabel jLabelOutputMainPlus;
    private JLabel jLabelOutputMainTitle;
    private JLabel jLabelOutputMainVolume;
    private JLabel jLabelOutputMoins;
    private JLabel jLabelOutputPlus;
    private JLabel jLabelOutputVolume;
    private JLabel jLabelTitle;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JPanel jPanelLectureMain;
    /**
     * The tab panels are compared with getSelectedComponent to decide which tab's widgets and
     * combos a method acts on.
     */
    private JPanel jPanelPlay;
    private JPanel jPanelRecord;
    private JPanel jPanelRecordMain;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSlider jSliderInputBalance;
    private JSlider jSliderInputMainBalance;
    private JSlider jSliderInputMainVolume;
    private JSlider jSliderInputVolume;
    private JSlider jSliderOutputBalance;
    private JSlider jSliderOutputMainBalance;
    private JSlider jSliderOutputMainVolume;
    private JSlider jSliderOutputVolume;
    /**
     * Its selected component decides which tab refreshControls, refreshTuneGuis, actionPerformed,
     * getSelectedControl and getSelectedMixer act on.
     */
    private JTabbedPane jTabbedPane;
    // End of variables declaration

}
