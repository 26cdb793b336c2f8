/*
 * Shows the blackjack rule options as a centred list on a full-screen canvas, moves the highlight
 * with up and down and changes the highlighted value with left and right, and persists choices
 * through SettingsStore. Every option exists twice: the working field that keys edit and paint
 * shows, and a saved* copy holding what was last loaded or stored. Cancel copies the saved values
 * back; Save writes the working values and starts a new game, first asking for confirmation on an
 * overlay panel when a game could still be resumed. loadImages must run before painting, because
 * paint draws overlayImage and the confirm panel draws panelImage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsCanvas extends Canvas {

	private Blackjack game;
	/**
	 * Row of optionNames that is highlighted; keyPressed wraps it so it stays within 0 to
	 * optionNames.length - 1.
	 */
	private int selectedIndex = 0;

	private Image overlayImage;
	private Image panelImage;

	/**
	 * Row order fixes the switch cases in paint and keyPressed: index 0 is the deck count, 1 soft
	 * 17, 2 the double-down rule, 3 double on split, 4 hit split aces, 5 insurance and 6 hints.
	 */
	private String[] optionNames = {
		"No. Decks",
		"Dealer Hits Soft 17",
		"Double Down on",
		"Double on Split",
		"Hit on Split Aces",
		"Offer Insurance",
		"Show Expert Hints"
	};
	/**
	 * Snapshot of the last loaded or saved values; its defaults equal the working defaults, so
	 * with nothing stored a cancel changes nothing.
	 */
	public boolean savedSoft17 = false;
	public boolean savedDoubleSplit = true;
	public boolean savedInsurance = true;
	public int savedDoubleDown = 0;
	public boolean savedHitAces = false;
	public int savedDecks = 2;
	public boolean savedHints = true;
	/**
	 * Working values shown and edited; doubleDownRule is 0 for any total, 1 for 10 and 11, 2 for 9
	 * to 11, and decks stays between 1 and 16.
	 */
	public boolean soft17 = false;
	public boolean doubleSplit = true;
	public boolean insurance = true;
	public int doubleDownRule = 0;
	public boolean hitAces = false;
	public int decks = 2;
	public boolean hints = true;

	/**
	 * While true, paint draws the confirm panel instead of the Cancel and Save labels, and keys
	 * only answer that panel.
	 */
	private boolean confirmShowing = false;
	private String confirmMessage = "";
	private String[] confirmLines = null;

	public SettingsCanvas(Blackjack game) {
		setFullScreenMode(true);
		this.game = game;
		loadSettings();
	}

	public final void loadImages() {
		// A failed load leaves the image null, which isOverlayMissing reports for the overlay.
		try {
			overlayImage = Image.createImage("/settings_overlay.png");

			panelImage = Image.createImage("/panel_large_green.png"); 
		} catch (Exception e) {}
	}

	public final boolean isOverlayMissing() {
		if (overlayImage == null) {
			return true;
		}
		return false;
	}

	public final void releaseImages() {
		panelImage  = null;
		overlayImage = null;
		System.gc();
	}

	public final void paint(Graphics g) {
		int yPos = 46;
		// Row spacing is a line plus two thirds of a line in integer steps: a line height of 10
		// gives 10 + 3 * 2 = 16 pixels.
		int incBy = game.pixelFont.lineHeight + (game.pixelFont.lineHeight / 3) * 2;
		String optionString = null;
		g.drawImage(game.background, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		int start = 0;
		int end = optionNames.length;
		for(int t = start; t < end; t++) {
			optionString = optionNames[t] + ": ";
			switch(t) {
				case 0:
					optionString += Integer.toString(decks);
					break;
				case 1:
					optionString += soft17 == true ? "Yes" : "No";
					break;
				case 2:
					if(doubleDownRule == 0) {
						optionString += "Any Total";
					} else if(doubleDownRule == 1) {
						optionString += "10 & 11";
					} else {
						optionString += "9, 10 & 11";
					}
					break;
				case 3:
					optionString += doubleSplit == true ? "Yes" : "No";
					break;
				case 4:
					optionString += (hitAces == true ? "Yes" : "No");
					break;
				case 5:
					optionString += insurance == true ? "Yes" : "No";
					break;
				case 6:
					optionString += hints == true ? "Yes" : "No";
					break;
			}
			// The selected option is drawn in the highlight font, centred by the normal font's width
			if(t == selectedIndex) {
				game.pixelFont.drawText(
					g, 
					optionString, 
					(getWidth() - game.grayFont.textWidth(optionString)) / 2, 
					yPos
				);
			} else {
				game.grayFont.drawText(
					g, 
					optionString, 
					(getWidth() - game.grayFont.textWidth(optionString)) / 2, 
					yPos
				);
			}
			yPos += incBy;
		}
		if(confirmShowing == true) {
			paintConfirm(g);
		} else {
			game.drawLeftLabel(g, "Cancel");
			game.drawRightLabel(g, "Save");
		}
	}

	public final void keyPressed(int k) {
		// On the panel, the left soft key means Yes (save and start a new game) and the right soft
		// key means No (back to editing).
		if(confirmShowing == true) {
			if(k == Blackjack.SOFT_LEFT_KEY) {
				confirmShowing = false;
				saveSettings();
				game.playCanvas.newGame();
				game.showMenu(false);
			} else if(k == Blackjack.SOFT_RIGHT_KEY) {
				confirmShowing = false;
			}
			repaint();
			return;
		}

		// Cancel discards edits and returns to the menu, which gets the resume flag from
		// canResume.
		if(k == Blackjack.SOFT_LEFT_KEY) {
			revertSettings();
			if(game.menuScreen.canResume() == true) {
				game.showMenu(true);
			} else {
				game.showMenu(false);
			}
			return;
		} else if(k == Blackjack.SOFT_RIGHT_KEY) {
			// Only when a game could be resumed does saving need confirmation, since a new game
			// ends it; otherwise settings are saved and a new game starts at once.
			if(game.menuScreen.canResume() == true) {
				showConfirm();
				repaint();
				return;
			} else {
				saveSettings();
			}
			game.playCanvas.newGame();
			game.showMenu(false);
			return;
		}
		// Directions go through game actions, so both arrow keys and any keypad keys the device
		// maps to them work.
		int gameAction = getGameAction(k);
		if(gameAction == Canvas.DOWN) {
			selectedIndex++;
			if(selectedIndex >= optionNames.length) {
				selectedIndex = 0;
			}
			repaint();
		} else if(gameAction == Canvas.UP) {
			if(selectedIndex > 0) {
				selectedIndex--;
			} else {
				selectedIndex = optionNames.length - 1;
			}
			repaint();
		} else if(gameAction == Canvas.RIGHT) {
			switch(selectedIndex) {
				case 0:
					// Decks rise by one up to 16 and doubleDownRule up to 2; neither wraps.
					if(decks < 16) {
						decks++;
					}
					break;
				case 1:
					// Left and right both simply flip a yes/no option.
					soft17 = soft17 == false ? true : false;
					break;
				case 2:
					if(doubleDownRule < 2) {
						doubleDownRule++;
					}
					break;
				case 3:
					doubleSplit = doubleSplit == false ? true : false;
					break;
				case 4:
					hitAces = hitAces == false ? true : false;
					break;
				case 5:
					insurance = insurance == false ? true : false;
					break;
				case 6:
					hints = hints == false ? true : false;
					break;
			}
			repaint();
		} else if(gameAction == Canvas.LEFT) {
			switch(selectedIndex) {
				case 0:
					if(decks > 1) {
						decks--;
					}
					break;
				case 1:
					soft17 = soft17 == false ? true : false;
					break;
				case 2:
					if(doubleDownRule > 0) {
						doubleDownRule--;
					}
					break;
				case 3:
					doubleSplit = doubleSplit == false ? true : false;
					break;
				case 4:
					hitAces = hitAces == false ? true : false;
					break;
				case 5:
					insurance = insurance == false ? true : false;
					break;
				case 6:
					hints = hints == false ? true : false;
					break;
			}
			repaint();
		}
	}

	private void revertSettings() {
		soft17 = savedSoft17;
		doubleDownRule = savedDoubleDown;
		doubleSplit = savedDoubleSplit;
		insurance = savedInsurance;
		hitAces = savedHitAces;
		decks = savedDecks;
		hints = savedHints;
	}

	private void showConfirm() {
		confirmShowing = true;
		confirmMessage = "Are you sure you want to change your settings? (Note. You will not be able to continue your current game)";
		// The message wraps to three quarters of the width minus 10 pixels, for example 240 / 4 *
		// 3 - 10 = 170 on a 240-pixel screen, and is split into lines on newlines.
		confirmLines = TextJoiner.splitToArray("\n", game.pixelFont.wrapText(confirmMessage, (getWidth() / 4) * 3 - 10));
	}

	private void paintConfirm(Graphics g) {
		int x = (getWidth() - panelImage.getWidth()) / 2;
		int y = (getHeight() - panelImage.getHeight()) / 2;

		// The panel sits centred and then moves 10 pixels down.
		y += 10; 
		
		g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
		// The text block is centred vertically on the screen, using line count times line height.
		int yPos = (getHeight() - (confirmLines.length * game.pixelFont.lineHeight)) / 2;
		int xPos = 0;
		for(int t = 0; t < confirmLines.length; t++) {
			xPos = (getWidth() - game.pixelFont.textWidth(confirmLines[t])) / 2;
			game.pixelFont.drawText(g, confirmLines[t], xPos, yPos);
			yPos += game.pixelFont.lineHeight;
		}
		
		game.drawLeftLabel(g, "Yes");
		game.drawRightLabel(g, "No");
	}

	private void saveSettings() {
		try {
			SettingsStore.saveBoolean(soft17, "soft17");
			SettingsStore.saveInt(doubleDownRule, "double_down");
			SettingsStore.saveBoolean(doubleSplit, "double_split");
			SettingsStore.saveBoolean(insurance, "insurance");
			SettingsStore.saveBoolean(hitAces, "hit_aces");
			SettingsStore.saveInt(decks, "decks");
			SettingsStore.saveBoolean(hints, "hints");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The snapshot is updated after the writes, even when one threw and was only printed.
		savedSoft17 = soft17;
		savedDoubleDown = doubleDownRule;
		savedDoubleSplit = doubleSplit;
		savedInsurance = insurance;
		savedHitAces = hitAces;
		savedDecks = decks;
		savedHints = hints;
	}

	private void loadSettings() {
		try {
			// The soft17 store is written first by saveSettings and serves as the marker of
			// earlier saves; without it the defaults stay in place.
			if (SettingsStore.recordStoreExists("soft17") == true) {
				soft17 = SettingsStore.readBoolean(SettingsStore.loadRecord("soft17"));
			} else {
				return;
			}
			doubleDownRule = SettingsStore.readInt(SettingsStore.loadRecord("double_down"));
			doubleSplit = SettingsStore.readBoolean(SettingsStore.loadRecord("double_split"));
			insurance = SettingsStore.readBoolean(SettingsStore.loadRecord("insurance"));
			hitAces = SettingsStore.readBoolean(SettingsStore.loadRecord("hit_aces"));
			decks = SettingsStore.readInt(SettingsStore.loadRecord("decks"));
			hints = SettingsStore.readBoolean(SettingsStore.loadRecord("hints"));
			savedSoft17 = soft17;
			savedDoubleDown = doubleDownRule;
			savedDoubleSplit = doubleSplit;
			savedInsurance = insurance;
			savedHitAces = hitAces;
			savedDecks = decks;
			savedHints = hints;
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

}
