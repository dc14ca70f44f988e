/*
 * Sets up the application's folders on disk and runs the Swing dialogs for all file work. The
 * constructor picks a root folder, then creates `appDir` with its report and data subfolders
 * beneath it, and publishes `appDir` to `Config`. The other methods use these folders, named by
 * `yyyy-MM` month, to save and preview PDF reports, choose audio files, import a logo or a jar
 * update, delete month folders, and copy month folders to a USB medium. The USB flows share one
 * pattern: `selectUsbMedia`, then `prepareUsbMedia`, the work, and `cleanUpUsbMedia` in a finally
 * block. `archiveData` differs: once its copy starts, the background thread does the cleanup.
 * Deletions and archive copies run on new threads that report to a `TransferListener`.
 */
package com.ixsavio.chronocomp.ui;

import com.ixsavio.chronocomp.Launcher;
import com.ixsavio.chronocomp.common.ent.EntException;
import com.ixsavio.chronocomp.common.lib.util.OS;
import com.ixsavio.chronocomp.ent.Config;
import com.ixsavio.chronocomp.ent.Environment;
import com.ixsavio.chronocomp.ent.JarUpdater;
import com.ixsavio.licman.lib.Constants;
import com.ixsavio.licman.lib.storage.media.usb.UsbMedia;
import com.ixsavio.licman.lib.storage.media.usb.UsbMediaException;
import com.ixsavio.licman.lib.win.Win32UsbDrive;
import com.ixsavio.lib.ser.SerializationHelper;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import unnamed.FileTransfer;
import unnamed.LinuxUsbMedia;
import unnamed.Messages;
import unnamed.PdfExporter;
import unnamed.ReportData;
import unnamed.TransferListener;

/**
The <code>AppManager</code> class files management
*/
public final class AppManager {
	/**
	 * Set by each constructor call and used as the owner of every dialog in the class, including
	 * those shown by the static helpers; until an `AppManager` is built it is null, so those
	 * dialogs open without an owner.
	 */
	static JFrame parentFrame;

// Dossier principal de l'application (dans le home user)
// <home>/ChronoComp
	private File rootDir; // dossier racine, ou dossier home user
	
	/**
	 * Taken from the `user.home` property, or the working directory "." when that property is
	 * absent.
	 */
	final File homeDir;
	
	/**
	 * `appDir` is `rootDir/ChronoComp`. `reportDir` and `dataDir` sit directly under it, named by
	 * the `Config` folder names after the constructor has applied any message overrides.
	 */
	File appDir, reportDir;
    private File dataDir;
	public static void showDemoModeError() {
		JOptionPane.showMessageDialog(parentFrame,
			Messages.getAppMessage("error.demo.mode.not.available"));
	}
	public static void showProcessorNotInstalled() {
		JOptionPane.showMessageDialog(parentFrame,
			Messages.getAppMessage(EntException.ERROR.KEY_NO_ACTIVATED.toString()));
	}
	/**
	 * Month folders are named with this pattern. For example, year Y with zero-based Calendar
	 * month 2 formats as "Y-03", and parsing such a name gives the first day of that month.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

	/**
	 * Created on first use and then reused by `saveReport`, `previewReport` and
	 * `saveReportToMedia`. Only the first use goes through `showCenteredDialog`; later uses call
	 * `setVisible` directly.
	 */
	private CommentDlg commentDlg;
    ResourceMap resources;

    /**
     * Selects which folders `deleteData` removes: one given month, folders picked in a chooser, or
     * every month before a given one.
     */
    static enum DELETE_MODE {SELECTED_MONTH, SELECTED_MONTHS, PREVIOUS_MONTH};

	/**
	 * Must run before anything else here, since it fixes `rootDir`, creates the three folders and
	 * sets the shared static `parentFrame` and `Config.appDir`.
	 */
	public AppManager(JFrame parentFrame) {
    	AppManager.parentFrame = parentFrame;
    	
        // UI strings (messages, filter names, size units) come from the resource map of
        // `ChronoCompView`, not from this class.
        resources = Application.getInstance().getContext().getResourceMap(ChronoCompView.class);
    	
    	String s = System.getProperty("user.home");
    	if (s == null) {
    		s = ".";
    	}
    	homeDir = new File(s);
    	// On Windows the ChronoComp folder goes straight into the user's home.
    	if (OS.isWin()) {
    		rootDir = homeDir;
    	}
    	else {
        	// Elsewhere `Environment.DATA_DIR` is preferred. If it does not exist, the code tries
        	// to make it a symbolic link to the home folder, and falls back to home when the
        	// command throws.
        	File d = new File(Environment.DATA_DIR);
        	if (!d.exists()) {
        		try {
					SerializationHelper.runCommand("sudo ln -s " + homeDir.getAbsolutePath() + ' ' + Environment.DATA_DIR);
					// Chosen whenever `runCommand` returns without throwing; the link itself is
					// not checked afterwards.
					rootDir = d;
				}
        		catch (Exception e) {
        			rootDir = homeDir;
        		}
        	}
        	else if (!d.isDirectory() ||
        			!d.canRead() || !d.canWrite()) {
    			rootDir = homeDir;
    		}
    		else {
            	rootDir = d;
    		}
		}
	   	// Published to `Config` as well, so other code sees the same folder.
	   	Config.appDir = appDir = new File(rootDir, "ChronoComp");
	   	if (!appDir.exists()) {
	   		appDir.mkdirs();
	   	}
		
    	// A non-empty localized folder name replaces the default. This has to happen before
    	// `reportDir` and `dataDir` are built, because their paths read `Config.reportFolderName`
    	// and `Config.dataFolderName`.
    	s = Messages.getAppMessage("dir.data");
    	if (s.length() > 0) {
    		Config.dataFolderName = s;
    	}
    	s = Messages.getAppMessage("dir.report");
    	if (s.length() > 0) {
    		Config.reportFolderName = s;
    	}
    	
	   	reportDir = new File(appDir, Config.reportFolderName);
	   	if (!reportDir.exists()) {
	   		reportDir.mkdirs();
	   	}
    	dataDir = new File(appDir, Config.dataFolderName);
	   	if (!dataDir.exists()) {
	   		dataDir.mkdirs();
	   	}
	}
	
	/**
	 * `INSTALL_ERROR` goes to the launcher's fatal-error path. Every other error shows a message
	 * whose key is the error enum's name.
	 */
	public static void handleError(Container parent, EntException e) {
		switch(e.getError()) {
		case INSTALL_ERROR:
			Launcher.showFatalError(e);
			break;
		default:
			JOptionPane.showMessageDialog(parent,
				Messages.getAppMessage(e.getError().toString()));
		}
	}
	
	/**
	 * Measures the volume of the working directory "." and works out free space as an integer
	 * percentage. For example, 4 GB usable of 100 GB gives 4: the error is shown and false
	 * returned. 8 GB gives 8: a warning is shown but true is returned. 10 or more passes silently.
	 */
	public final boolean checkDiskSpace() {
		// vérifier l'espace disque
		final File dirRef = new File(".");
		// Multiplying before dividing keeps precision in long arithmetic: 4 usable of 100 gives
		// 400/100 = 4, whereas 4/100*100 would give 0.
		long p = (100 * dirRef.getUsableSpace()) / dirRef.getTotalSpace();
		if (p < 5) {
			JOptionPane.showMessageDialog(parentFrame, resources.getString("diskspace.error.msg"));
			return false;
		}
		else if (p < 10) {
			JOptionPane.showMessageDialog(parentFrame, resources.getString("diskspace.warning.msg"));
		}
		return true;
	}

    /**
    Import jar update file
    */
    final void importUpdate() {
		// On Tiny Core Linux the update jar is picked from a USB medium that is prepared first and
		// always cleaned up in finally. On other systems a plain chooser over the whole file
		// system is used.
		if (OS.isTinyCoreLinux()) {
			UsbMedia media = null;
			try {
				media = selectUsbMedia();
				if (media != null) {
			    	// Preparation runs only when the medium is not already ready, so a medium that
			    	// is already usable is left as it is.
			    	if (!SerializationHelper.isUsbMediaReady(media)) {
			    		SerializationHelper.prepareUsbMedia(media);
			    	}
			    	String path = media.getPath(); // full path
		        	JFileChooser fc = createFileChooser(new File(path));
		        	if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
		        		File file = fc.getSelectedFile();
		        		try {
		        			String s;
		        			// The boolean from `installUpdate` picks the success or failure text.
		        			// An `EntException` instead shows the message keyed by its error name.
		        			if (JarUpdater.installUpdate(file)) {
		            			s = resources.getString("update.ok");
		            		}
		            		else {
		            			s = resources.getString("update.fail");
		            		}
		        			JOptionPane.showMessageDialog(parentFrame, s);
		        		} catch (EntException e) {
		        			System.out.println(e);
		        			JOptionPane.showMessageDialog(parentFrame, Messages.getAppMessage(e.getError().toString()));
		            	}
		        	}
				}
			} catch (UsbMediaException e) {
				System.out.println(e);
				String s;
				// A non-null `media` means the failure came after selection, so the medium's label
				// is shown. Otherwise the error key is translated.
				if (media != null) {
					s = resources.getString("media.error") + ' ' + media.getLabel();
				}
				else {
					s = Messages.getAppMessage(e.getError().toString());
				}
				JOptionPane.showMessageDialog(parentFrame, s);
			}
			finally {
				try {
					if (media != null) {
						// Cleanup failures are swallowed so they cannot replace the message
						// already shown.
						SerializationHelper.cleanUpUsbMedia(media);
					}
				} catch (UsbMediaException e) {
				}
			}
		}
        else {
        	JFileChooser fc = new JFileChooser();
        	if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
        		File file = fc.getSelectedFile();
        		try {
        			String s;
        			if (JarUpdater.installUpdate(file)) {
            			s = resources.getString("update.ok");
            		}
            		else {
            			s = resources.getString("update.fail");
            		}
        			JOptionPane.showMessageDialog(parentFrame, s);
        		} catch (EntException e) {
					System.out.println(e);
        			JOptionPane.showMessageDialog(parentFrame, Messages.getAppMessage(e.getError().toString()));
        		}
        	}
        }
	}

	/**
	 * Import wav file
	 * @param addMode if true use the current month folder else its parent folder
	 */
	final JFileChooser chooseAudioFile(boolean addMode) {
		// Opens on the current month's data folder, creating it if needed so the chooser does not
		// start somewhere else.
		File initDir = new File(dataDir, monthFormat.format(new Date()));
	   	if (!initDir.exists()) {
	   		initDir.mkdirs();
	   	}
	   	// Outside add mode the chooser starts one level up, in `dataDir`, so every month folder
	   	// can be browsed.
	   	if (!addMode) {
	   		try {
	   			initDir = initDir.getParentFile();
		   	}
	   		catch (Exception e) {
			}
	   	}
    	JFileChooser fc = createFileChooser(initDir);
        // Only `.wav` files are offered by the filter.
        fc.setFileFilter(new FileNameExtensionFilter(resources.getString("audioFiles"), "wav"));
    	return fc;
	}

	/**
	 * Returns the first day of the month named by the chosen folder. It returns null on cancel, or
	 * when the start of the folder name does not parse as `yyyy-MM`, for example "logo".
	 */
	public final Date chooseMonthFromFolder() {
		Date d = null;
    	JFileChooser fc = createFileChooser(appDir);
    	// The chooser starts at `appDir` and offers directories only, since the month comes from a
    	// folder name.
    	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
    		File file = fc.getSelectedFile();
    		if (file != null) {
    			// nom du dossier au format yyyy-MM
    			String s = file.getName();
    			try {
    				d = monthFormat.parse(s);
                } catch (Exception e) {
                }
			}
    	}
    	return d;
	}

	/**
	Select USB media
	@return USB media or null if cancelled
	*/
	private UsbMedia selectUsbMedia() {
		UsbMedia media = null;
		// This key level is passed only to the Windows drive listing.
		Constants.USB_LIC_KEY_LEVEL level = Constants.USB_LIC_KEY_LEVEL.SERIAL_ONLY;
		java.util.List<UsbMedia> lst;
		if (OS.isLinux()) {
			lst = LinuxUsbMedia.listDevices();
		}
		else if (OS.isWin()) {
			lst = Win32UsbDrive.listDrives(level);
		}
		else {
			// Other systems get an empty mutable list, so the clear and refill below still work
			// and the "no media" branch is taken.
			lst = new ArrayList<UsbMedia>();
		}
		// Sorting happens through an array, using `UsbMedia`'s natural ordering. The list is then
		// refilled in that order, so the selection dialog shows sorted media.
		UsbMedia[] tabMedia = lst.toArray(new UsbMedia[0]);
		Arrays.sort(tabMedia);
		lst.clear();
		lst.addAll(Arrays.asList(tabMedia));
		// An empty list returns null. The "no media" message is skipped on Tiny Core Linux.
		if (lst.isEmpty()) {
			if (!OS.isTinyCoreLinux()) {
				JOptionPane.showMessageDialog(parentFrame, resources.getString("archive.error")); // no media
			}
		}
		else {
			UsbMediaSelectDlg dlg = new UsbMediaSelectDlg(parentFrame, lst);
			showCenteredDialog(dlg);
        	// A medium is returned only when the dialog was closed with its OK flag set; otherwise
        	// null means cancelled.
        	if (dlg.ok) {
        		media = dlg.getSelectedMedia();
        	}
        }
		return media;
	}

	/**
	 * `month` is a zero-based Calendar month. Only year and month reach the folder name, so the
	 * current time of day left in the Calendar does not matter. Month 0 of year Y gives
	 * `dataDir/Y-01`, and a lenient Calendar turns month 12 into January of Y+1.
	 */
	private File dataDirForMonth(final int month, final int year) {
		final Calendar yearMonthObj = Calendar.getInstance();
		yearMonthObj.set(year, month, 1);
        return new File(dataDir, monthFormat.format(yearMonthObj.getTime()));
	}

	/**
	 * Builds `<usbPath>/ChronoComp-Archive/<data folder>/<yyyy-MM>`, mirroring the local data
	 * layout on the medium.
	 */
	private File usbArchiveDirForMonth(final String usbPath, final int month, final int year) {
		final Calendar yearMonthObj = Calendar.getInstance();
		yearMonthObj.set(year, month, 1);
        return new File(usbPath + File.separatorChar + "ChronoComp-Archive" + File.separatorChar +
        	Config.dataFolderName + File.separatorChar + monthFormat.format(yearMonthObj.getTime()));
	}

	/**
	 * Same month naming as `dataDirForMonth`, but under the local report folder.
	 */
	private File reportDirForMonth(final int month, final int year) {
		final Calendar yearMonthObj = Calendar.getInstance();
		yearMonthObj.set(year, month, 1);
        return new File(reportDir, monthFormat.format(yearMonthObj.getTime()));
	}

	/**
	 * Report counterpart of `usbArchiveDirForMonth`: `<usbPath>/ChronoComp-Archive/<report
	 * folder>/<yyyy-MM>`.
	 */
	private File usbReportDirForMonth(final String usbPath, final int month, final int year) {
		final Calendar yearMonthObj = Calendar.getInstance();
		yearMonthObj.set(year, month, 1);
        return new File(usbPath + File.separatorChar + "ChronoComp-Archive" + File.separatorChar +
        	Config.reportFolderName + File.separatorChar + monthFormat.format(yearMonthObj.getTime()));
	}

	final void setUserLogo(final boolean addMode) {
		// Removal deletes only the logo file with the extension currently recorded in
		// `Config.userLogoExt`.
		if (!addMode) {
			// supprimer le logo
			new File(appDir, "userlogo." + Config.userLogoExt).delete();
			return;
		}
		// On Tiny Core Linux the image is read from a USB medium, limited to 150 pixels a side,
		// and copied unchanged with its own extension.
		if (OS.isTinyCoreLinux()) {
			UsbMedia media = null;
			try {
				media = selectUsbMedia();
				if (media != null) {
			    	if (!SerializationHelper.isUsbMediaReady(media)) {
			    		SerializationHelper.prepareUsbMedia(media);
			    	}
			    	File initDir = new File(media.getPath());
		        	JFileChooser fc = createFileChooser(initDir);
		            fc.setFileFilter(new FileNameExtensionFilter(resources.getString("imageFiles"), 
		                "png", "gif", "jpg", "jpeg"));
		        	if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
		        		File file = fc.getSelectedFile();
		            	String filename = file.getAbsolutePath();
		            	// The extension is taken after the last dot of the full path. For
		            	// `/a.b/logo` that gives "b/logo", which fails the type check; a path with
		            	// no dot at all is refused earlier.
		            	int n = filename.lastIndexOf('.');
		            	if (n < 0) {
		            		JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error"));
		            	}
		            	else {
		            		String ext = filename.substring(n+1).toLowerCase();
			            	if (!"png".equals(ext) && 
			            			!"gif".equals(ext) && 
			            			!"jpg".equals(ext) && 
			            			!"jpeg".equals(ext)
		            		) {
			            		JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error"));
		            		}
			            	else if (file.length() > 10000000) {
		            			JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error2"));
		            		}
			            	else {
								try {
									BufferedImage im = ImageIO.read(file);
									// `ImageIO.read` returns null when no reader handles the file,
									// so that case is raised as an `IOException` and gets the same
									// message as a read failure.
									if (im == null) {
										throw new IOException("no image reader: " + file);
									}
									if (im.getWidth() > 150 || im.getHeight() > 150) {
		            					JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error3"));
		            					return;
									}
								}
								catch (IOException e) {
				    			    System.out.println(e);
		            				JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error4"));
		            				return;
								}
								// `FileTransfer` copies one file to `appDir/userlogo.<ext>` with
								// no progress listener.
								File[] tabSrcFile = {file};
								File[] tabDstFile = {new File(appDir, "userlogo." + ext)};
								try {
									FileTransfer ft = new FileTransfer(tabSrcFile, tabDstFile, null);
									ft.copy();
				            		// The recorded extension changes only after the copy
				            		// succeeded.
				            		Config.userLogoExt = ext;
			        			} catch (Exception e) {
		            				System.err.println(e);
		            				JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error4"));
			        			}
		            		}
		            	}
		        	}
				}
			} catch (UsbMediaException e) {
				System.out.println(e);
				String s;
				if (media != null) {
					s = resources.getString("media.error") + ' ' + media.getLabel();
				}
				else {
					e.getError();
					s = e.toString();
				}
				JOptionPane.showMessageDialog(parentFrame, s);
			}
			finally {
				try {
					if (media != null) {
						SerializationHelper.cleanUpUsbMedia(media);
					}
				} catch (UsbMediaException e) {
				}
			}
		}
		else {
        	// On other systems the limit is 450 pixels a side, and the image is always re-encoded
        	// as PNG.
        	JFileChooser fc = new JFileChooser();
            fc.setFileFilter(new FileNameExtensionFilter(resources.getString("imageFiles"), 
                "png", "gif", "jpg", "jpeg"));
        	if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
        		File file = fc.getSelectedFile();
            	String input = file.getAbsolutePath();
            	int n = input.lastIndexOf('.');
            	if (n < 0) {
            		JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error"));
            		return;
            	}
    			String ext = input.substring(n+1).toLowerCase();
            	if ("png".equals(ext) || 
            			"gif".equals(ext) || 
            			"jpg".equals(ext) || 
            			"jpeg".equals(ext)
        		) {
	            	if (file.length() > 10000000) {
            			JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error2"));
            			return;
            		}
	            	else {
	            		BufferedImage im = null;
	            		// `w` and `h` are always assigned before use, because every path out of
	            		// the try block that skips them returns.
	            		int w, h;
		            	try {
		            		im = ImageIO.read(file);
		            		if (im == null) {
		            			throw new IOException("no image reader: " + file);
		            		}
			            	w = im.getWidth();
			            	h = im.getHeight();
			            	if (w > 450 || h > 450) {
    	    	    			JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error3"));
    	    	    			return;
    	    	    		}
						}
						catch (IOException e) {
		    			    System.out.println(e);
    	    				JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error4"));
	    	    			return;
						}
			            try {
		            		ext = "png";
			            	// Drawing onto an RGB image with a white background fills transparent
			            	// areas with white. The result is written as `userlogo.png` whatever
			            	// the source type.
			            	BufferedImage bi2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			            	Graphics g2 = bi2.createGraphics();
			            	g2.drawImage(im, 0, 0, w, h, Color.WHITE, null);
				            ImageIO.write(bi2, ext, new File(appDir, "userlogo." + ext));
				            Config.userLogoExt = ext;
			            } catch (Exception e) {
				            System.err.println(e);
            				JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error4"));
				            return;
				        }
	            	}
            	}
            	else {
            		JOptionPane.showMessageDialog(parentFrame, resources.getString("imageFiles.error"));
        		}
        	}
        }
	}

	/**
	Write report file to the selected USB drive
	*/
	final void saveReportToMedia(final ReportData reportData) {
		UsbMedia media = null;
		try {
			media = selectUsbMedia();
			if (media != null) {
		    	// A read-only medium is refused before the comment dialog is shown.
		    	if (media.isReadOnly()) {
					JOptionPane.showMessageDialog(parentFrame, resources.getString("media.error2")); // read-only media
		    	}
		    	else {
					// Demander le commentaire à inclure
					// et la date du pv
					if (commentDlg == null) {
						commentDlg = new CommentDlg(parentFrame);
					    showCenteredDialog(commentDlg);
					}
					else {
						commentDlg.setVisible(true);
					}
					// Cancelling the comment dialog ends the method; finally still releases the
					// medium.
					if (commentDlg.isConfirmed()) {
						// Sauvegarder le pv
						reportData.comment = commentDlg.getComment();
				    	// Unlike `importUpdate`, the medium is prepared without checking whether
				    	// it is already ready.
				    	SerializationHelper.prepareUsbMedia(media);
				    	// Opens on `<medium>/ChronoComp/<report folder>/<current yyyy-MM>`,
				    	// created beforehand so the chooser can start there.
				    	final File initDir = new File(media.getPath() + File.separatorChar + "ChronoComp" + File.separatorChar + Config.reportFolderName + File.separatorChar + monthFormat.format(new Date()));
				    	initDir.mkdirs();
			        	JFileChooser fc = createFileChooser(initDir);
		            	if (fc.showSaveDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
		            		File file = fc.getSelectedFile();
			            	String input = file.getAbsolutePath();
			            	String s;
			            	// Normalizes the name to end in ".pdf", matching in any case.
			            	// "Report.PDF" becomes "Report.pdf", "x" becomes "x.pdf", and
			            	// "a.pdf.bak" becomes "a.pdf", because text from the last ".pdf"
			            	// onward is replaced.
			            	int n = input.toLowerCase().lastIndexOf(".pdf");
			            	if (n < 0) {
			            		s = input + ".pdf";
			            	}
			            	else {
			            		s = input.substring(0, n) + ".pdf";
			            	}
			            	file = new File(s);
			            	// An existing file is overwritten only after a Yes; No, Cancel or
			            	// closing the dialog skips the save.
			            	if (!file.exists() || (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
			            		parentFrame,
			            		resources.getString("fileExists.msg")
			            	))
			            	) {
								try {
				        			PdfExporter.save(file, reportData);
					            	// In the confirmation text, %1 is replaced by the medium and
					            	// %2 by the folder name "ChronoComp".
					            	JOptionPane.showMessageDialog(parentFrame, resources.getString("reportSavedOnMedia.msg").
					            		replace("%1", media.toString()).
					            		replace("%2", "ChronoComp"));
				            	} catch (EntException e) {
            						System.out.println(e);
									String message;
									// A full medium gets its own message; every other export error
									// gets the generic save error.
									if (EntException.ERROR.MEDIA_FULL.equals(e.getError())) {
								    	message = resources.getString("media.error3"); // media is full
									}
									else {
										message = resources.getString("save.error");
									}
									JOptionPane.showMessageDialog(parentFrame, message);
			            		}
						 	}
				    	}
    			    }
    			}
			}
		} catch (UsbMediaException e) {
			System.out.println(e);
			String s;
			if (media != null) {
				s = resources.getString("media.error") + ' ' + media.getLabel();
			}
			else {
				e.getError();
				s = e.toString();
			}
			JOptionPane.showMessageDialog(parentFrame, s);
		}
		finally {
			try {
				if (media != null) {
					SerializationHelper.cleanUpUsbMedia(media);
				}
			} catch (UsbMediaException e) {
			}
		}
	}
	
	/**
	Delete data
	*/
	final boolean deleteData(
		final boolean deletePv, 
		final boolean deleteAudio, 
		final int month, 
		final int year,
		final DELETE_MODE deleteMode,
		final TransferListener listener
	) {
		// `clear()` zeroes the time fields, so `yearMonthObj` is exactly midnight on the first of
		// the month. The `before` comparison in `PREVIOUS_MONTH` relies on this.
		Calendar yearMonthObj = Calendar.getInstance();
		yearMonthObj.clear();
		yearMonthObj.set(year, month, 1);
		switch(deleteMode) {
		case SELECTED_MONTH:
	    	if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parentFrame, 
	    	 	resources.getString("deleteMounthDataConfirm.msg").
	    		replace("%1", monthFormat.format(yearMonthObj.getTime()))// nom du mois (yyyy-mm)
			)
			) {

	    	 	final File[] tabFile;
		    	// At least one of `deletePv` and `deleteAudio` must be true; otherwise an
		    	// `IllegalArgumentException` is thrown after the confirmation.
		    	if (deletePv && deleteAudio) {
			    	tabFile = new File[] {
			    		reportDirForMonth(month, year), 
			    		dataDirForMonth(month, year)
			    	};
		    	}
		    	else if (deletePv) {
	    		 	tabFile = new File[] {reportDirForMonth(month, year)};
		    	}
		    	else if (deleteAudio) {
	    		 	tabFile = new File[] {dataDirForMonth(month, year)};
		    	}
		    	else {
		    	    throw new IllegalArgumentException();
		    	}
		    	// Missing folders are replaced by null in the array, and `total` counts those that
		    	// remain. When both are missing, nothing is started.
		    	int total = 0;
		    	for (int i=0; i<tabFile.length; i++) {
		    		if (tabFile[i].exists()) {
		    			total++;
		    		}
		    		else {
		    			tabFile[i] = null;
		    		}
		    	}
	     	 	if (total == 0) {
			    	JOptionPane.showMessageDialog(parentFrame, resources.getString("deleteNoData.msg2"));
			    	return false;
			    }
	    		// The delete runs on a new thread. This method still returns false, so callers
	    		// learn of progress only through `listener`, and failures are shown from that
	    		// thread.
	    		new Thread(new Runnable() {
	    			public final void run() {
	    				try {
	    					new FileTransfer(tabFile, listener).delete();
	    				} catch (Exception e) {
							System.err.println(e);
		    			    JOptionPane.showMessageDialog(
		    			    	parentFrame, resources.getString("failed.msg"));
						}
					}
				}).start();
	    	}
			break;
		case SELECTED_MONTHS:
			File initDir;
			// The chooser starts at the folder that matches the chosen data types, and at `appDir`
			// when both or neither are chosen.
			if (deletePv && deleteAudio) {
				initDir = appDir;
			}
			else if (deletePv) {
				initDir = reportDir;
			}
			else if (deleteAudio) {
				initDir = dataDir;
			}
			else {
				initDir = appDir;
			}
		   	JFileChooser fc = createFileChooser(initDir);
	       	fc.setMultiSelectionEnabled(true);
	       	fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    	if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
	    		final File[] tabFile = fc.getSelectedFiles();
	        	// vérifier la validité de la sélection : répertoires contenus dans ChronoComp
	        	final String appDirName = appDir.getAbsolutePath() + File.separatorChar;
	        	for (File f : tabFile) {
	        		if (!f.getAbsolutePath().startsWith(appDirName)) {
				    	JOptionPane.showMessageDialog(parentFrame, resources.getString("deleteBadSelection.msg"));
				    	return false;
	        		}
			    }
		    	if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parentFrame, 
		    		resources.getString("deleteSelectedDataConfirm.msg")
		    	)
		    	) {
		    		new Thread(new Runnable() {
		    			public final void run() {
		    				try {
								new FileTransfer(tabFile, listener).delete();
		    				} catch (Exception e) {
								System.err.println(e);
			    			    JOptionPane.showMessageDialog(
			    			    	parentFrame, resources.getString("failed.msg"));
							}
				    	}
					}).start();
				}
	    	}
		    break;
		case PREVIOUS_MONTH:
	    	// Needs two successive Yes answers before anything is deleted.
	    	if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parentFrame, 
	    	 	resources.getString("deleteData.msg").
	    		replace("%1",monthFormat.format(yearMonthObj.getTime())) // nom du mois (yyyy-mm)
			)
		    ){
	    	 	if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
			    	parentFrame, 
	    	 	 	resources.getString("deleteDataConfirm.msg").
	           		replace("%1",monthFormat.format(yearMonthObj.getTime())) // nom du mois (yyyy-mm)
	    	 	)
	    	 ){
			    	final List<File> tabFile = new ArrayList<File>();
			    	// Scans each entry of `appDir`, such as the report and data folders, and looks
			    	// one level down for month folders.
			    	final String[] tabDeviceStorage = appDir.list();
			    	for (String deviceStorage : tabDeviceStorage) {
				    	File deviceStorageDir = new File(appDir, deviceStorage);
				    	String[] tabStorage = deviceStorageDir.list();
				    	// fichier simple (ex. logo) : pas de sous-dossiers
				    	if (tabStorage == null) {
				    		continue;
				    	}
		     	 		for (String storage : tabStorage) {
					    	File dir = new File(deviceStorageDir, storage);
					    	try {
						    	// Names that do not parse as `yyyy-MM` throw and are skipped.
						    	Date d = monthFormat.parse(storage);
						    	Calendar c = Calendar.getInstance();
					     	 	c.setTime(d);
						    	// Strictly earlier months only. With month index 5 chosen, folders
						    	// up to `yyyy-05` are collected and `yyyy-06` is kept.
						    	if (c.before(yearMonthObj)){
						    		tabFile.add(dir);
					     	 	}
			       		 	} catch (Exception e) {
			       		 	}
			    	    }
			        }
			     	if (tabFile.isEmpty()) {
			   		    JOptionPane.showMessageDialog(parentFrame, resources.getString("deleteNoData.msg"));
			   		    return false;
			     	}
			    	new Thread(new Runnable() {
			    		public final void run() {
			    			try {
			    				new FileTransfer(
			    					tabFile.toArray(new File[0]), listener).delete();
			    			} catch (Exception e) {
								System.err.println(e);
			    			    JOptionPane.showMessageDialog(
			    			    	parentFrame, resources.getString("failed.msg"));
							}
						}
					}).start();
		    	}
		    }
		    break;
		}
     	// Every path returns false, including those that started a delete thread.
     	return false;
}

	/**
	 * Returns false only when the folder is missing. A cancelled chooser, or a failed preview,
	 * still returns true.
	 */
	final boolean openReportFile(final File dir) {
		if (!dir.exists()) {
	    	JOptionPane.showMessageDialog(parentFrame, resources.getString("reportNotFound.msg")); // "Aucun rapport"
	    	return false;
	    }
	    final JFileChooser fc = createFileChooser(dir);
	    fc.setFileFilter(new FileNameExtensionFilter(resources.getString("reportFiles"), "pdf"));
    	if (fc.showOpenDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
    		File file = fc.getSelectedFile();
        	String filename = file.getAbsolutePath();
            try {
            	showReportPreview(filename);
            } catch (Exception e) {
        		System.out.println(e);
        		JOptionPane.showMessageDialog(parentFrame, resources.getString("failed.msg"));
	    	}
    	}
	    return true;
	}

	/**
	 * The owner is the shared `parentFrame`. On Tiny Core Linux a one-shot 10 ms timer moves the
	 * dialog down one pixel to force a repaint. The timer starts before `setVisible` because, for
	 * a modal dialog, `setVisible` does not return until the dialog closes.
	 */
	static void showCenteredDialog(final JDialog dlg) {
    	dlg.setLocationRelativeTo(parentFrame);
       	if (OS.isTinyCoreLinux()) {
    		// force refresh
	    	Timer t = new Timer(10, new ActionListener() {
	    		public final void actionPerformed(ActionEvent e) {
	    			Point p = dlg.getLocation();
	    			p.y++;
	    			dlg.setLocation(p);
	    		}
	    	});
	    	t.setRepeats(false);
	    	t.start();
		}
		dlg.setVisible(true);
	}

	final boolean openReportForMonth(final int month, final int year) {
		return openReportFile(reportDirForMonth(month, year));
	}

	public final boolean archiveData(
		final boolean archivePv, 
		final boolean archiveAudio, 
		final int month, 
		final int year,
		final boolean deleteFile,
		final TransferListener listener
	) {
		// Decides who releases the medium. While false, finally here cleans up; once true, the
		// copy thread's finally does.
		boolean copyStarted = false;
		UsbMedia media = null;
		try {
			media = selectUsbMedia();
			if (media != null) {
		    	SerializationHelper.prepareUsbMedia(media);
					// Source and destination arrays are parallel: index i of the sources is copied
					// to index i of the destinations.
					final File[] tabSrcDir, tabDstDir;
				if (archivePv && archiveAudio) {
					tabSrcDir = new File[] {
			    		reportDirForMonth(month, year), 
			    		dataDirForMonth(month, year)
			    	};
					tabDstDir = new File[] {
						usbReportDirForMonth(media.getPath(), month, year), 
						usbArchiveDirForMonth(media.getPath(), month, year)
					};
				}
				else if (archivePv) {
					tabSrcDir = new File[] {
			    		reportDirForMonth(month, year)
			    	};
					tabDstDir = new File[] {
						usbReportDirForMonth(media.getPath(), month, year)
					};
				}
				else if (archiveAudio) {
					tabSrcDir = new File[] {
			    		dataDirForMonth(month, year)
			    	};
					tabDstDir = new File[] {
						usbArchiveDirForMonth(media.getPath(), month, year)
					};
				}
				else {
			    	throw new IllegalArgumentException();
			    }

			    // Estimate total space occupied
			    long totalSize = 0L;
			    
		    	int total = 0;
		    	// Sums the lengths of the direct entries of each existing source folder without
		    	// walking nested folders. Missing sources become null in the array.
		    	for (int i=0; i<tabSrcDir.length; i++) {
		    		if (tabSrcDir[i].exists()) {
		    			total++;
			    		for (File f : tabSrcDir[i].listFiles()) {
			    			totalSize += f.length();
			    		}
		    		}
		    		else {
		    			tabSrcDir[i] = null;
		    		}
		    	}
    			if (total == 0) {
					JOptionPane.showMessageDialog(parentFrame, resources.getString("noDataToArchive.msg")); // no data available
			    	return false;
				}

				// Create destination directory if necessary
	    		for (File f : tabDstDir) {
	        		if (!f.exists()) {
	        			if (!f.mkdirs()) {
							JOptionPane.showMessageDialog(parentFrame, resources.getString("mediaWrite.error"));
				    		return false;
	        			}
	        		}
	    		}
				if (totalSize == 0) {
					JOptionPane.showMessageDialog(parentFrame, resources.getString("noDataToArchive.msg")); // no data available
			    	return false;
			    }
		    	// Only the first destination's free space is checked, against the total of both
		    	// sources, since both destinations are on the same medium.
		    	if (tabDstDir[0].getUsableSpace() > totalSize) {
			    	listener.onBytesTotal(totalSize);
					// Copied into a final local so the worker thread can release the medium after
					// the copy.
					final UsbMedia usbMedia = media;
	    			new Thread(new Runnable() {
	    				public final void run() {
	    					try {
								FileTransfer ft = new FileTransfer(tabSrcDir, tabDstDir, listener);
								// With `deleteFile` set, sources are removed as part of the
								// transfer.
								ft.setDeleteSource(deleteFile);
								ft.copy();
	    					} catch (Exception e) {
								System.err.println(e);
								// Zero free space after a failure is reported as a full medium;
								// any other failure gets the generic message.
								if (tabDstDir[0].getUsableSpace() == 0) {
									// no sufficient space available
									JOptionPane.showMessageDialog(parentFrame, resources.getString("mediaWrite.error2"));
								}
								else {
									JOptionPane.showMessageDialog(parentFrame, Messages.getAppMessage("error.unknown"));
								}
							}
							finally {
								// the media is released once the copy is over
								try {
									SerializationHelper.cleanUpUsbMedia(usbMedia);
								} catch (UsbMediaException e) {
								}
							}
			    		}
					}).start();
					copyStarted = true;
	    		}
	    		else {
	    			String s = resources.getString("required");
	    			final String sizeText;
	    			// Sizes use decimal units and integer division. For example, 500,000 bytes
	    			// shows "(500 ko …)", 5,000,000 shows "(5 Mo …)", and 2,500,000,000 shows "(2
	    			// Go …)".
	    			if ((totalSize > 1000) && (totalSize < 1000000)) {
	    				sizeText = '(' + String.valueOf(totalSize / 1000) + " ko " + s + ')';
					}
					else if (totalSize > 1000000000) {
						sizeText = '(' + String.valueOf(totalSize / 1000000000) + " Go " + s + ')';
					}
					else {
						sizeText = '(' + String.valueOf(totalSize / 1000000) + " Mo " + s + ')';
					}
					JOptionPane.showMessageDialog(
						parentFrame, 
						resources.getString("archive.error2") + '\n' + sizeText // no media space available
					);
                }
			}
		} catch (UsbMediaException e) {
			System.out.println(e);
			String s;
			if (media != null) {
				s = resources.getString("media.error") + ' ' + media.getLabel(); // media error
			}
			else {
				e.getError();
				s = e.toString();
			}
			JOptionPane.showMessageDialog(parentFrame, s);
		}
		finally {
			try {
				// A medium handed to a running copy thread is left alone here.
				if (media != null && !copyStarted) {
					SerializationHelper.cleanUpUsbMedia(media);
				}
			} catch (UsbMediaException e) {
			}
		}
    	return copyStarted;
	}

	/**
	 * Every chooser in this class, except the plain ones on non-Tiny Core systems, is a
	 * `CustomFileChooser` opened on the given folder.
	 */
	private static JFileChooser createFileChooser(File initDir) {
		return new CustomFileChooser(initDir);
	}
	
	/**
	 * Writes the PDF to "ChronoComp-report.pdf" in the working directory, replacing it on each
	 * preview, and then shows it. The disk-space check comes first, so a nearly full disk stops
	 * before the comment dialog opens.
	 */
	final void previewReport(final ReportData reportData) {
		if (!checkDiskSpace()) {
			return;
		}
		if (commentDlg == null) {
			commentDlg = new CommentDlg(parentFrame);
	        showCenteredDialog(commentDlg);
		}
		else {
	        commentDlg.setVisible(true);
		}
		if (commentDlg.isConfirmed()) {
			String fileToPreview = "ChronoComp-report.pdf";
			reportData.comment = commentDlg.getComment();
			try {
				PdfExporter.save(new File(fileToPreview), reportData);
				showReportPreview(fileToPreview);
			} catch (Exception e) {
        		System.out.println(e);
        		e.printStackTrace();
        		JOptionPane.showMessageDialog(parentFrame, resources.getString("failed.msg"));
		    }
        }
	}
	
    private static void showReportPreview(String fileToPreview) throws java.io.IOException {
    	showCenteredDialog(new ReportPreviewDlg(parentFrame, fileToPreview));
	}
	
	/**
	 * Like `saveReportToMedia`, but into the local report folder for the current month, with the
	 * same ".pdf" name handling and overwrite prompt.
	 */
	final void saveReport(final ReportData reportData) {
		if (!checkDiskSpace()) {
			return;
		}
		if (commentDlg == null) {
			commentDlg = new CommentDlg(parentFrame);
	        showCenteredDialog(commentDlg);
		}
		else {
	        commentDlg.setVisible(true);
		}
		if (commentDlg.isConfirmed()) {
			// Sauvegarder le pv
			reportData.comment = commentDlg.getComment();
	    	final File initDir = new File(reportDir, monthFormat.format(new Date()));
	    	if (!initDir.exists()) {
	    		initDir.mkdirs();
	    	}
            JFileChooser fc = createFileChooser(initDir);
            fc.setFileFilter(new FileNameExtensionFilter(resources.getString("reportFiles"), 
                "pdf"));
	    	if (fc.showSaveDialog(parentFrame) == JFileChooser.APPROVE_OPTION) {
	    		File file = fc.getSelectedFile();
		    	String input = file.getAbsolutePath();
		    	int n = input.toLowerCase().lastIndexOf(".pdf");
		    	if (n < 0) {
		    		file = new File(input + ".pdf");
		    	}
		    	else {
		    		file = new File(input.substring(0, n) + ".pdf");
		    	}
		    	if (!file.exists() || (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
		    		parentFrame,
		    		resources.getString("fileExists.msg")
		    	))
		    	) {
	    			try {
		    			PdfExporter.save(file, reportData);
			        } catch (Exception e) {
    					System.out.println(e);
		            	JOptionPane.showMessageDialog(parentFrame, resources.getString("save.error"));
		    		}
			 	}
	    	}
	    }
	}
	
	/**
	 * A non-zero `Config.licenseHash` is shown as its decimal value; zero shows the localized
	 * invalid-license text.
	 */
	public static String getLicenseStatus() {
		if (Config.licenseHash != 0) {
			return String.valueOf(Config.licenseHash);
		}
		else {
			return Messages.getMessage("eula.licenseInvalid");
		}
	}
}
