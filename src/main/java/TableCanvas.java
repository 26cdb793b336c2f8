/*
 * Draws a blackjack table and drives it from key presses, with GameState holding the cards,
 * totals, bets and phase. keyPressed calls a game action, then starts a chain of card animations
 * through setState. Each animation runs on a new thread in run, which either slides a face-down
 * card from the start point or plays the five turn-over frames. When the card lands,
 * finishAnimation updates the drawn-card counts and picks the next state, so a deal or a dealer
 * turn plays out one card at a time. loadImages must run before paint, which reads the counts and
 * flags to decide what to show.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TableCanvas extends Canvas implements Runnable {

	/**
	 * X column of each card slot, indexed by the card's position in its row: the first card sits
	 * at 94, then the slots step 10 px from 123, which gives eight slots.
	 */
	private static final int[] dealerXs = { 94, 123, 133, 143, 153, 163, 173, 183 };
	private static final int[] playerXs = { 94, 123, 133, 143, 153, 163, 173, 183 };
	/**
	 * X offset from 7 of the pointer under each chip, indexed by betIndex; there is one entry for
	 * each BET_* option.
	 */
	private static final int[] chipOffsets = { 17, 59, 96, 134, 168, 207 };

	/**
	 * Current step of the animation chain, as listed above setState; 0 until the first deal.
	 */
	private int state = 0;

	private Image tableImage, bettingImage, handImage, handRightImage, selectorImage, cardMountImage;
	private Image dealerWinImage, playerWinImage, pushWinImage, bustImage, blackjackImage, winImage;
	private Image twentyOneImage, loseImage, pushImage, hitStandImage, doubleImage, doubleOffImage;
	private Image splitImage, splitOffImage, scrollImage, ddImage;
	private Image dudeImage, hintImage;
	private Image frontImage, backImage, numsImage, suitsImage;
	/**
	 * The five frames of a card turning over; a non-negative animFrame indexes this array.
	 */
	private Image[] turnImages = new Image[5];
	private Image hardTableImage, softTableImage, splitTableImage, doubleTableImage;

	private boolean showingWinnings = false;
	/**
	 * Wrapped line count times line height plus 10; scrolling is allowed only when this exceeds
	 * the 246 px height of the text box.
	 */
	private int winningsTextHeight = 0;
	private int winningsScroll = 0;
	private Vector winningsLines = null;

	private boolean showingHint = false;
	private int hintTextHeight = 0;
	private int hintScroll = 0;
	private Vector hintLines = null;
	public boolean hintsEnabled = true;
	/**
	 * One of the PLAYER_ACTION_* values; drawControls maps each one to a corner of the 2x2 action
	 * grid.
	 */
	private int selectorIndex = 0;
	/**
	 * One of the BET_* values; it is reset to 1 (BET_2) each round.
	 */
	private int betIndex = 0;

	/**
	 * Point where every dealt card begins its slide.
	 */
	private int animStartX = 150;
	private int animStartY = 24;
	private int dealerCardsDrawn = 0;
	private boolean dealerRevealed = false;
	private int playerCardsDrawn = 0;
	/**
	 * Number of movement ticks for a slide; the per-tick deltas are the distance divided by this,
	 * in thousandths of a pixel.
	 */
	private int animFrames = 8;
	private int animDeltaX = 0;
	private int animDeltaY = 0;
	private int animTargetX, animTargetY = 0;
	private int animHand = 0;
	private int animCardIndex = 0;
	private int animDelayMs = 30;
	/**
	 * -2 means a face-down card is sliding; -1 means a turn-over is queued and becomes frame 0 on
	 * the first tick; 0 to 4 index turnImages during the flip.
	 */
	private int animFrame = -2;
	private boolean animating = false;
	private Thread animThread = null;
	/**
	 * True from the deal key until both rows hold two cards; finishAnimation uses it to alternate
	 * the bottom and top rows.
	 */
	private boolean dealInProgress = false;
	private int animX, animY;
	/**
	 * Position in thousandths of a pixel, so per-tick deltas accumulate without rounding; animX
	 * and animY are these divided by 1000.
	 */
	private int animXFixed, animYFixed;

	/**
	 * Bankroll shown during play, refreshed after each bet or action; in phase 3 drawControls
	 * shows game.bankroll instead.
	 */
	private int displayedBankroll;

	private Image insuranceImage, insuranceHandImage, insuranceBetImage;
	/**
	 * The left insurance choice takes the insurance when FIRE is pressed; LEFT and RIGHT toggle
	 * between the two choices.
	 */
	private boolean insuranceSelectedLeft = true;
	private boolean insuranceResolved = false;
	/**
	 * Top-left position of the insurance chip and of its amount text.
	 */
	private int insuranceBetX = 28;
	private int insuranceBetY = 37;
	private int insuranceCountX = 32;
	private int insuranceCountY = 46;

	private GameState game = null;
	private Blackjack midlet = null;
	private Animator animator = null;

	/**
	 * Set by every startAnimation and left unchanged when the card lands, so it stays true until a
	 * later animation targets another row; paint and drawPlayerHand read it to choose the split
	 * layout.
	 */
	public boolean animatingSplitHand = false;

	/**
	 * resetRound reads game.bankroll, so game must be non-null; images are not loaded here.
	 */
	public TableCanvas(Blackjack midlet, GameState game) {
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.game = game;
		this.animator = new Animator(this);
		this.resetRound();
	}

	/**
	 * loadImage returns null for any file that fails to load, so that field stays null.
	 */
	public final void loadImages() {
		
		for (int i = 0; i < 5; i++) {
			this.turnImages[i] = TableCanvas.loadImage("/cards/turn/" + i + ".png");
		}

		this.backImage = TableCanvas.loadImage("/cards/back.png");
		this.frontImage = TableCanvas.loadImage("/cards/front.png");
		this.numsImage = TableCanvas.loadImage("/cards/nums.png");
		this.suitsImage = TableCanvas.loadImage("/cards/suits.png");

		this.tableImage = TableCanvas.loadImage("/table.png");
		this.hitStandImage = TableCanvas.loadImage("/hit_stand.png");
		this.doubleImage = TableCanvas.loadImage("/double.png");
		this.doubleOffImage = TableCanvas.loadImage("/double_off.png");
		this.splitImage = TableCanvas.loadImage("/split.png");
		this.splitOffImage = TableCanvas.loadImage("/split_off.png");
		this.selectorImage = TableCanvas.loadImage("/selector.png");
		this.bettingImage = TableCanvas.loadImage("/betting.png");
		this.handImage = TableCanvas.loadImage("/hand.png");
		this.handRightImage = TableCanvas.loadImage("/hand_right.png");
		this.dudeImage = TableCanvas.loadImage("/dude0.png");
		this.hintImage = TableCanvas.loadImage("/hint.png");
		this.scrollImage = TableCanvas.loadImage("/scroll.png");
		this.dealerWinImage = TableCanvas.loadImage("/dealer_win.png");
		this.playerWinImage = TableCanvas.loadImage("/player_win.png");
		this.pushWinImage = TableCanvas.loadImage("/push_win.png");
		this.insuranceImage = TableCanvas.loadImage("/insurance.png");
		this.insuranceHandImage = TableCanvas.loadImage("/hand_right.png");
		this.insuranceBetImage = TableCanvas.loadImage("/insurance_bet.png");
		this.bustImage = TableCanvas.loadImage("/bust.png");
		this.blackjackImage = TableCanvas.loadImage("/blackjack.png");
		this.loseImage = TableCanvas.loadImage("/lose.png");
		this.winImage = TableCanvas.loadImage("/win.png");
		this.twentyOneImage = TableCanvas.loadImage("/21.png");
		this.pushImage = TableCanvas.loadImage("/push.png");
		this.ddImage = TableCanvas.loadImage("/dd.png");

		this.hardTableImage = TableCanvas.loadImage("/tables/hard.png");
		this.softTableImage = TableCanvas.loadImage("/tables/soft.png");
		this.splitTableImage = TableCanvas.loadImage("/tables/split.png");
		this.doubleTableImage = TableCanvas.loadImage("/tables/double.png");

		this.cardMountImage = TableCanvas.loadImage("/card_mount.png");
	}

	/**
	 * backImage stands for the whole set, since loadImages and releaseImages change all of the
	 * images together.
	 */
	public final boolean imagesReleased() {
		return this.backImage == null;
	}

	/**
	 * Clears every image reference, the dude image included; loadImages must run again before the
	 * next paint.
	 */
	public final void releaseImages() {
		
		for (int i = 0; i < 5; i++) {
			this.turnImages[i] = null;
		}

		this.backImage = null;
		this.frontImage = null;
		this.numsImage = null;
		this.suitsImage = null;

		this.tableImage = null;
		this.hitStandImage = null;
		this.doubleImage = null;
		this.doubleOffImage = null;
		this.splitImage = null;
		this.splitOffImage = null;
		this.selectorImage = null;
		this.bettingImage = null;
		this.handImage = null;
		this.handRightImage = null;
		this.dudeImage = null;
		this.hintImage = null;
		this.scrollImage = null;
		this.dealerWinImage = null;
		this.playerWinImage = null;
		this.pushWinImage = null;
		this.insuranceImage = null;
		this.insuranceHandImage = null;
		this.insuranceBetImage = null;
		this.bustImage = null;
		this.blackjackImage = null;
		this.loseImage = null;
		this.winImage = null;
		this.twentyOneImage = null;
		this.pushImage = null;
		this.ddImage = null;

		this.hardTableImage = null;
		this.softTableImage = null;
		this.splitTableImage = null;
		this.doubleTableImage = null;

		this.cardMountImage = null;
		System.gc();
	}

	/**
	 * Body of one animation thread: it ticks every animDelayMs under this canvas's monitor (which
	 * wait needs) until the card lands or the flip ends, then hands over to finishAnimation.
	 */
	public final void run() {
		try {
			synchronized (this) {
                while (animating) {
					// A queued or running flip only advances the frame; only a sliding card (-2)
					// moves.
					if (animFrame >= -1) {
						animFrame++;
					} else {
						animXFixed += animDeltaX;
						animYFixed += animDeltaY;

						// The deltas divide exactly for every slot, so eight ticks land on the
						// target; for example, 150 to 94 is -56000/8 = -7000 and 24 to 135 is
						// 111000/8 = 13875.
						animX = animXFixed / 1000;
						animY = animYFixed / 1000;

						if (animDeltaX >= 0) {
							if (animX > animTargetX) {
								animX = animTargetX;
							}
						} else {
							if (animX < animTargetX) {
								animX = animTargetX;
							}
						}
						// Every target row (32, 90, 135) lies below the start at 24, so Y only
						// needs an upper clamp.
						if (animY > animTargetY) {
							animY = animTargetY;
						}
					}
					repaint();
					serviceRepaints();
					wait(animDelayMs);
					// Frame 4 is the last image, so the flip ends here and the card is drawn
					// normally afterwards.
					if (animFrame == (turnImages.length - 1)) {
						animFrame = -2;
						animating = false;
					}
					// During a flip, animX and animY stay at the start point (150, 24), which is
					// never at or past any target, so these tests end only slides; a flip ends
					// through the frame count.
					if (animDeltaX > 0) {
						if ((animX >= animTargetX) && (animY >= animTargetY)) {
							animating = false;
						}
						continue;
					}
					if ((animX <= animTargetX) && (animY >= animTargetY)) {
						animating = false;
					}
				}
			}
		} catch (Exception e) {
		}
		// This runs outside the lock and may call setState, which starts the next thread, so a
		// chain goes on thread by thread. An exception in the loop still reaches this call.
		finishAnimation();
	}

	// States: 1 deals to the bottom hand, 2 to the top hand, 6 to the split hand;
	// 3, 4 and 7 turn over the card just dealt to those hands; 5 turns over the
	// top hand's first card.
	private void setState(int state) {
		this.state = state;
		switch (this.state) {
		case 1:
			startAnimation(PLAYER_HAND, playerCardsDrawn, false);
			break;
		case 2:
			// Once every top-row card is drawn, no animation starts, so finishAnimation is not
			// called and the chain stops here.
			if (dealerCardsDrawn < game.dealerCards.size()) {
				startAnimation(DEALER_HAND, dealerCardsDrawn, false);
			} else {
				repaint();
			}
			break;
		case 3:
			// The count already includes the card just dealt, so the card to turn over is at count
			// minus one.
			startAnimation(PLAYER_HAND, playerCardsDrawn - 1, true);
			break;
		case 4:
			startAnimation(DEALER_HAND, dealerCardsDrawn - 1, true);
			break;
		case 5:
			startAnimation(DEALER_HAND, 0, true);
			break;
		case 6:
			startAnimation(SPLIT_HAND, playerCardsDrawn, false);
			break;
		case 7:
			startAnimation(SPLIT_HAND, playerCardsDrawn - 1, true);
			break;
		}
	}

	/**
	 * Records the target row and slot, computes the fixed-point deltas toward the slot, and starts
	 * a new thread running run; delayed selects a flip instead of a slide.
	 */
	private void startAnimation(int hand, int cardIndex, boolean delayed) {
		this.animHand = hand;
		this.animCardIndex = cardIndex;
		if (delayed) {
			this.animFrame = -1;
		} else {
			this.animFrame = -2;
		}
		// The target column comes from playerXs for every hand, top row included; dealerXs holds the
		// same values, so both rows line up.
		this.animTargetX = playerXs[cardIndex];
		if (hand == DEALER_HAND) {
			this.animTargetY = 32;
		} else if (hand == SPLIT_HAND) {
			animTargetY = 90;
		} else {
			animTargetY = 135;
		}
		// The offset is multiplied by 1000 before dividing so that the fraction survives; for slot
		// 5 at x 163 this gives 13000/8 = 1625, which is +13 px after eight ticks.
		this.animDeltaX = ((animTargetX - animStartX) * 1000) / animFrames;
		this.animDeltaY = ((animTargetY - animStartY) * 1000) / animFrames;
		this.animX = animStartX;
		this.animY = animStartY;
		this.animXFixed = animStartX * 1000;
		this.animYFixed = animStartY * 1000;
		this.animating = true;
		// A new thread is started on each call; keyPressed refuses input while the previous one is
		// alive.
		this.animatingSplitHand = animHand == SPLIT_HAND;
		animThread = new Thread(this);
		animThread.start();
	}

	private void finishAnimation() {
		// Only the dealing states add a card to the drawn count; turn-over states just reveal a
		// card already counted. A bottom or split target counts toward playerCardsDrawn, and the
		// top hand toward dealerCardsDrawn.
		if (state == 1 || state == 6 || state == 2) {
			if (animHand > DEALER_HAND) {
				playerCardsDrawn++;
			} else {
				dealerCardsDrawn++;
			}
		}
		// A card dealt to a row is always followed by its own flip: 1 goes to 3, and 6 to 7 below.
		if (state == 1) {
			setState(3);
		}

		else if (state == 6) {
			setState(7);
		}

		else if (state == 7) {
			// activeHand 1 means play has moved to the bottom row, so its count restarts at one
			// card and the next deal lands in slot 1; otherwise the chain stops and the player
			// acts on the upper row.
			if (game.activeHand == 1) {
				playerCardsDrawn = 1;
				setState(1);
			} else {
				repaint();
			}
		}

		else if (state == 3 && !game.hitSplitAces
				&& game.isSplit && playerCardsDrawn >= 2
				&& game.splitCard.getValue() == 1) {
			// In a split whose split card has value 1 and without hitSplitAces, the second card on
			// the bottom row ends the player's turn, so the dealer's first card is turned over.
			dealerRevealed = true;
			setState(5);
		}

		else if (state == 3 && !game.insuranceOffered
				&& playerCardsDrawn >= 2
				&& (game.playerTotal >= 21 || game.doubledDown)) {
			// With no insurance prompt pending, a total of 21 or more, or a double down, ends the
			// player's turn on this card and starts the dealer reveal.
			dealerRevealed = true;
			setState(5);
		}

		else if (state == 2 && dealerCardsDrawn > 0) {
			// A card dealt to the top row is followed by its flip; the first card still shows its
			// back, since drawDealerHand draws card 0 face down until dealerRevealed.
			setState(4);
		}

		else if (state == 5) {
			// After the first top card is turned over, the remaining top-row cards are dealt one
			// after another.
			setState(2);
		} else if (dealInProgress
				&& (playerCardsDrawn < 2 || dealerCardsDrawn < 2)) {
			// The opening deal alternates bottom 1, top 1, bottom 2, top 2; each flip lands here
			// and picks the next row from the two counts.
			if (playerCardsDrawn == 1) {
				if (dealerCardsDrawn == 0) {
					setState(2);
				} else {
					setState(1);
				}
			} else if (playerCardsDrawn == 2 && dealerCardsDrawn == 1) {
				setState(2);
			}
		} else {
			// The deal ends when both rows hold two cards; after the deal, each top-row flip
			// (state 4) asks for the next top card, which loops 2, 4, 2 until setState(2) finds
			// none left.
			if (dealInProgress && playerCardsDrawn == 2 && dealerCardsDrawn == 2) {
				dealInProgress = false;
			} else if (!dealInProgress && state == 4) {
				setState(2);
				return;
			}
			repaint();
		}
	}

	public final void paint(Graphics graphics) {
		// The anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y place the top-left corner of
		// each image.
		graphics.drawImage(tableImage, 0, 0, 20);

		drawDealerHand(graphics);
		drawPlayerHand(graphics);

		// The sliding card is drawn face down over both rows at its current position.
		if (animating && animFrame == -2) {
			graphics.drawImage(backImage, animX, animY, 20);
		} else if ((!animating) && game.phase == 3) {
			// In a split, the badge for the upper row sits at y 105, picked from splitResult and
			// splitTotal.
			if (game.isSplit) {
				switch (game.splitResult) {
				case GAME_TIE:
					graphics.drawImage(pushImage, 89, 105, 20);
					break;
				case GAME_PLAYER_LOSES_ALL:
					if (game.splitTotal > 21) {
						graphics.drawImage(bustImage, 89, 105, 20);
						break;
					}
					graphics.drawImage(loseImage, 89, 105, 20);
					break;
				case GAME_PLAYER_WINS_ALL:
					if (game.splitTotal == 21) {
						graphics.drawImage(twentyOneImage, 89, 105, 20);
						break;
					}
					graphics.drawImage(winImage, 89, 105, 20);
					break;
				case GAME_BLACKJACK_DEALER:
					if (game.splitTotal > 21) {
						graphics.drawImage(bustImage, 89, 105, 20);
						break;
					}
					graphics.drawImage(loseImage, 89, 105, 20);
					break;
				case GAME_BLACKJACK_PLAYER:
					graphics.drawImage(blackjackImage, 89, 105, 20);
					break;
				}
			}

			// For an unsplit hand, the dealer badge at y 47 mirrors the player's result: a player
			// loss draws winImage for the dealer and a player win draws loseImage.
			switch (game.result) {
			case GAME_TIE:
				if (!game.isSplit) {
					graphics.drawImage(pushImage, 89, 47, 20);
				}
				graphics.drawImage(pushImage, 89, 150, 20);
				break;
			case GAME_PLAYER_LOSES_ALL:
				if (!game.isSplit) {
					graphics.drawImage(winImage, 89, 47, 20);
				}
				if (game.playerTotal > 21) {
					graphics.drawImage(bustImage, 89, 150, 20);
					break;
				}
				graphics.drawImage(loseImage, 89, 150, 20);
				break;
			case GAME_PLAYER_WINS_ALL:
				if (!game.isSplit) {
					graphics.drawImage(loseImage, 89, 47, 20);
				}
				if (game.playerTotal == 21) {
					graphics.drawImage(twentyOneImage, 89, 150, 20);
					break;
				}
				graphics.drawImage(winImage, 89, 150, 20);
				break;
			case GAME_BLACKJACK_DEALER:
				if (!game.isSplit) {
					graphics.drawImage(blackjackImage, 89, 47, 20);
				}
				if (game.playerTotal > 21) {
					graphics.drawImage(bustImage, 89, 150, 20);
					break;
				}
				graphics.drawImage(loseImage, 89, 150, 20);
				break;
			case GAME_BLACKJACK_PLAYER:
				if (!game.isSplit) {
					graphics.drawImage(loseImage, 89, 47, 20);
				}
				graphics.drawImage(blackjackImage, 89, 150, 20);
				break;
			}

			if (game.isSplit) {
				// In a split, the dealer badge reflects both results: a loss if both hands won,
				// blackjack or a win if both lost, and a bust only on mixed results with a dealer
				// total over 21.
				if ((game.result == GAME_PLAYER_WINS_ALL || game.result == GAME_BLACKJACK_PLAYER)
						&& (game.splitResult == GAME_PLAYER_WINS_ALL
								|| game.splitResult == GAME_BLACKJACK_PLAYER)) {
					graphics.drawImage(loseImage, 89, 47, 20);
				} else if ((game.result == GAME_PLAYER_LOSES_ALL || game.result == GAME_BLACKJACK_DEALER)
						&& (game.splitResult == GAME_PLAYER_LOSES_ALL
								|| game.splitResult == GAME_BLACKJACK_DEALER)) {
					if (game.dealerBlackjack) {
						graphics.drawImage(blackjackImage, 89, 47, 20);
					} else {
						graphics.drawImage(winImage, 89, 47, 20);
					}
				} else if (game.dealerTotal > 21) {
					graphics.drawImage(bustImage, 89, 47, 20);
				}
			}
		}

		// The pointer marks the row in play: y 104 for the upper row while the first hand is
		// active or the last animation went there.
		if (game.isSplit && game.phase != 3) {
			if (game.activeHand == 0 || animatingSplitHand) {
				graphics.drawImage(handRightImage, 16, 104, 20);
			} else {
				graphics.drawImage(handRightImage, 16, 150, 20);
			}
		}
		drawControls(graphics);

		if (showingHint && hintsEnabled) {
			drawHint(graphics);
		} else {
			if (showingWinnings) {
				drawWinnings(graphics);
			}
		}
		// The right soft key label follows the phase: the winnings toggle in phase 3, the hint
		// toggle in phase 1 and Deal in phase 0. The hint label bounces by animator.offset while a
		// hint is available and hidden; start spawns a thread only when none is running.
		midlet.drawLeftLabel(graphics, "Menu");
		if ((!animating) && game.phase == 3) {
			animator.stop();
			if (showingWinnings) {
				drawWinnings(graphics);
				midlet.drawRightLabels(graphics, "Hide", "Winnings", 0);
			} else {
				midlet.drawRightLabels(graphics, "Show", "Winnings", 0);
			}
		} else {
			if ((!animating) && game.phase == 1 && hintsEnabled) {
				if (game.hintAvailable && !showingHint) {
					animator.start();
					midlet.drawRightLabels(graphics, "Show", "Hint", animator.offset);
				} else {
					animator.stop();
					midlet.drawRightLabels(graphics, showingHint ? "Hide" : "Show", "Hint",
							0);
				}
			} else if ((!animating) && game.phase == 0) {
				animator.stop();

				midlet.drawRightLabels(graphics, null, "Deal", 0);

			}
		}
	}

	/**
	 * Draws the top row up to dealerCardsDrawn rather than the whole list, so cards still to be
	 * dealt stay hidden.
	 */
	private void drawDealerHand(Graphics graphics) {
		for (int i = 0; i < dealerCardsDrawn; i++) {
			// Card 0 stays face down until dealerRevealed, even while its flip frames run.
			if (i == 0 && !dealerRevealed) {
				graphics.drawImage(backImage, dealerXs[i], 32, 20);
			} else {
				// The flip frame is drawn 2 px above the card row at 32.
				if (animFrame >= 0 && i == animCardIndex
						&& animHand == DEALER_HAND) {
					graphics.drawImage(turnImages[animFrame],
							dealerXs[i], 30, 20);
				} else {
					drawCard(graphics, (Card) game.dealerCards.elementAt(i),
							dealerXs[i], 32);
				}
			}
		}

		if (!animating) {
			String handTotal = "Total: ";
			if (game.dealerSoft) {
				handTotal += "Soft ";
			}
			handTotal += game.dealerTotal;
			// Blackjack is a total of 21 with exactly two cards; the label is drawn only once the
			// round is over.
			if (game.dealerTotal == 21 && game.dealerCards.size() == 2) {
				handTotal = "Blackjack!!";
			} else if (game.dealerTotal > 21) {
				handTotal = "Bust!";
			}
			if (game.phase == 3) {
				midlet.outlineFont.drawText(graphics, handTotal, dealerXs[0], 69);
			}
		}
	}

	/**
	 * Outside a split, the bottom row at y 135 shows playerCards up to playerCardsDrawn. In a
	 * split, both mounts are drawn and the layout depends on animatingSplitHand and activeHand.
	 */
	private void drawPlayerHand(Graphics graphics) {
		if (game.isSplit) {
			graphics.drawImage(cardMountImage, 28, 134, 20);
			graphics.drawImage(cardMountImage, 28, 89, 20);
			// Upper row at y 90: playerCards while the first hand is active, splitCards otherwise;
			// the bottom row shows only splitCard in slot 0.
			if (animatingSplitHand != false) {
				if (game.splitDoubledDown) {
					graphics.drawImage(ddImage, 42, 119, 20);
				}
				for (int i = 0; i < playerCardsDrawn; i++) {
					if (animFrame >= 0 && i == animCardIndex
							&& animHand == SPLIT_HAND) {
						graphics.drawImage(turnImages[animFrame],
								playerXs[i], 88, 20);
					} else {
						if (game.activeHand == 0) {
							drawCard(graphics, (Card) game.playerCards
									.elementAt(i),
									playerXs[i], 90);
						} else {
							drawCard(graphics, (Card) game.splitCards
									.elementAt(i),
									playerXs[i], 90);
						}
					}
				}
				drawCard(graphics, game.splitCard, playerXs[0], 135);
			} else if (game.activeHand == 1) {
				if (game.splitDoubledDown) {
					graphics.drawImage(ddImage, 42, 119, 20);
				}
				if (game.doubledDown) {
					graphics.drawImage(ddImage, 42, 164, 20);
				}
				for (int i = 0; i < game.splitCards.size(); i++) {
					drawCard(graphics, (Card) game.splitCards.elementAt(i),
							playerXs[i], 90);
				}
				// In phase 3, paint draws the result badges for this row instead.
				if (game.phase != 3) {
					if (game.splitTotal > 21) {
						graphics.drawImage(bustImage, 89, 105, 20);
					} else if (game.splitBlackjack) {
						graphics.drawImage(blackjackImage, 89, 105, 20);
					}
				}
				for (int i = 0; i < playerCardsDrawn; i++) {
					if (animFrame >= 0 && i == animCardIndex && animHand == PLAYER_HAND) {
						graphics.drawImage(turnImages[animFrame],
								playerXs[i], 133, 20);
					} else {
						drawCard(graphics, (Card) game.playerCards
								.elementAt(i),
								playerXs[i], 135);
					}
				}
			}
		} else {
			if (game.doubledDown) {
				graphics.drawImage(ddImage, 42, 164, 20);
			}
			graphics.drawImage(cardMountImage, 28, 134, 20);
			for (int i = 0; i < playerCardsDrawn; i++) {
				if (animFrame >= 0 && i == animCardIndex
						&& animHand == PLAYER_HAND) {
					graphics.drawImage(turnImages[animFrame],
							playerXs[i], 133, 20);
				} else {
					drawCard(graphics, (Card) game.playerCards.elementAt(i),
							playerXs[i], 135);
				}
			}
		}

		// The bottom-row total is shown whenever no card is moving, in every phase.
		if (!animating) {
			String handTotal = "Total: ";
			if (game.playerSoft) {
				handTotal += "Soft ";
			}
			handTotal += game.playerTotal;
			if (game.playerBlackjack) {
				handTotal = "Blackjack!!";
			} else if (game.playerTotal > 21) {
				handTotal = "Bust!!";
			}
			midlet.outlineFont.drawText(graphics, handTotal, playerXs[0], 172);
		}
	}

	/**
	 * Only one panel is shown: the insurance prompt while it is unresolved, otherwise the action
	 * grid in phase 1, the result banner in phase 3 or the betting strip in phase 0.
	 */
	private void drawControls(Graphics graphics) {
		if ((!animating) && game.insuranceOffered && !insuranceResolved) {
			// The prompt is centred horizontally; the pointer is right-aligned to 24 or 82 px from
			// its left edge, under the chosen answer.
			int insuranceX = (getWidth() - insuranceImage.getWidth()) / 2;
			graphics.drawImage(insuranceImage, insuranceX, 239, 20);
			if (insuranceSelectedLeft) {
				graphics.drawImage(insuranceHandImage, (insuranceX + 24)
						- insuranceHandImage.getWidth(), 270, 20);
			} else {
				graphics.drawImage(insuranceHandImage, (insuranceX + 82)
						- insuranceHandImage.getWidth(), 270, 20);
			}
		} else {
			if ((!animating) && game.phase == 1) {
				graphics.drawImage(hitStandImage, 53, 245, 20);
				graphics.drawImage(game.canDouble ? doubleImage : doubleOffImage, 130, 245, 20);
				graphics.drawImage(game.canSplit ? splitImage : splitOffImage, 140, 269, 20);
				// The selector frames one cell of the grid: hit and stay in the left column at x
				// 41, double and split in the right column at x 123.
				switch (selectorIndex) {
				case 0:
					graphics.drawImage(selectorImage, 41, 241, 20);
					break;
				case 1:
					graphics.drawImage(selectorImage, 41, 265, 20);
					break;
				case 2:
					graphics.drawImage(selectorImage, 123, 241, 20);
					break;
				case 3:
					graphics.drawImage(selectorImage, 123, 265, 20);
					break;
				}
			} else {
				if ((!animating) && game.phase == 3) {
					if (game.result == GAME_TIE) {
						graphics.drawImage(pushWinImage, (getWidth() - pushWinImage.getWidth()) / 2, 239, 20);
					} else if (game.result == GAME_PLAYER_LOSES_ALL
							|| game.result == GAME_BLACKJACK_DEALER) {
						graphics.drawImage(dealerWinImage, (getWidth() - dealerWinImage.getWidth()) / 2, 242, 20);
					} else if (game.result == GAME_PLAYER_WINS_ALL
							|| game.result == GAME_BLACKJACK_PLAYER) {
						graphics.drawImage(playerWinImage, (getWidth() - playerWinImage.getWidth()) / 2, 242, 20);
					}
				} else {
					if ((!animating) && game.phase == 0) {
						graphics.drawImage(bettingImage, 7, 246, 20);
						graphics.drawImage(handImage,
								7 + chipOffsets[betIndex], 274, 20);
					}
				}
			}
		}

		// Once the round is over, the real bankroll is shown, which includes the payouts that
		// displayedBankroll has not picked up.
		if (game.phase == 3 && !animating) {
			midlet.pixelFont.drawText(graphics, Integer.toString(game.bankroll), 37,
					1);
		} else {
			midlet.pixelFont.drawText(graphics, Integer.toString(displayedBankroll), 37, 1);
		}
		midlet.outlineFont.drawText(graphics, Integer.toString(game.bet), 36,
				145);
		if (game.isSplit) {
			midlet.outlineFont.drawText(graphics, Integer.toString(game.splitBet), 36, 100);
		}

		// The insurance chip and its amount stay on the table until the next betting phase.
		if (game.insured && game.phase != 0) {
			graphics.drawImage(insuranceBetImage, insuranceBetX, insuranceBetY, 20);
			midlet.outlineFont.drawText(graphics,
					Integer.toString(game.insuranceBet), insuranceCountX, insuranceCountY);
		}
	}

	/**
	 * Draws the blank front, then copies one cell from each sprite sheet by clipping to the cell
	 * and offsetting the whole sheet so that the cell falls inside the clip.
	 */
	private void drawCard(Graphics graphics, Card card, int x, int y) {
		int suit = card.suit;
		int rank = card.rank;

		graphics.drawImage(frontImage, x, y, 20);

		// The suit cell is 15x15 at (6, 13) inside the card; the cases shift the sheet by 0, 15,
		// 30 or 45 px to pick the cell.
		graphics.setClip(x + 6, y + 13, 15, 15);

		// A suit code not listed here draws only the blank front.
		switch (suit) {
		case 32:
			graphics.drawImage(suitsImage, x + 6, y + 13, 20);
			graphics.setClip(x + 2, y + 4, 9, 9);
			// Rank picks a 9 px column (rank 3 shifts the sheet by 18); suits 64 and 256 also
			// shift up 9 px to use the second row.
			graphics.drawImage(numsImage, x + 2 - ((rank - 1) * 9), y + 4, 20);
			break;
		case 64:
			graphics.drawImage(suitsImage, x + 6 - 45, y + 13, 20);
			graphics.setClip(x + 2, y + 4, 9, 9);
			graphics.drawImage(numsImage, x + 2 - ((rank - 1) * 9), y + 4 - 9, 20);
			break;
		case 128:
			graphics.drawImage(suitsImage, x + 6 - 15, y + 13, 20);
			graphics.setClip(x + 2, y + 4, 9, 9);
			graphics.drawImage(numsImage, x + 2 - ((rank - 1) * 9), y + 4, 20);
			break;
		case 256:
			graphics.drawImage(suitsImage, x + 6 - 30, y + 13, 20);
			graphics.setClip(x + 2, y + 4, 9, 9);
			graphics.drawImage(numsImage, x + 2 - ((rank - 1) * 9), y + 4 - 9, 20);
			break;
		}
		// Restores the full-screen clip, since later drawing would otherwise be cut to the rank
		// cell.
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * Shows the wrapped hint text in a 163x246 clip starting at (13, 12), scrolled by hintScroll,
	 * then the recommended strategy table 10 px below the text.
	 */
	private void drawHint(Graphics graphics) {
		graphics.drawImage(hintImage, 5, 6, 20);

		graphics.setClip(13, 12, 163, 246);
		int y = -hintScroll;
		int fontHeight = midlet.outlineFont.lineHeight;
		for (int i = 0; i < hintLines.size(); i++) {
			// Lines whose bottom edge falls outside 0 to 258 are skipped; the clip trims any
			// partly visible line.
			if (y + fontHeight > 0 && y + fontHeight < 258) {
				midlet.outlineFont.drawText(graphics, (String) hintLines
						.elementAt(i), 13, 12 + y);
			}
			y += fontHeight;
		}
		// This 10 px gap matches the 10 px that buildHintLines adds to the height.
		y += 10;

		switch (game.hintTable) {
		case RECOMMEND_HARD_TABLE:
			graphics.drawImage(hardTableImage, 41, 12 + y, 20);
			break;
		case RECOMMEND_SOFT_TABLE:
			graphics.drawImage(softTableImage, 41, 12 + y, 20);
			break;
		case RECOMMEND_DOUBLE_TABLE:
			graphics.drawImage(doubleTableImage, 41, 12 + y, 20);
			break;
		case RECOMMEND_SPLIT_TABLE:
			graphics.drawImage(splitTableImage, 41, 12 + y, 20);
		}
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());

		// The scroll marker appears only when the content exceeds the clip height, which is the
		// same test that keyPressed uses to allow scrolling.
		if (hintTextHeight > 246) {
			graphics.drawImage(scrollImage, 95, 259, 20);
		}
		if (dudeImage != null) {
			graphics.drawImage(dudeImage, this.getWidth() - dudeImage.getWidth(),
					this.getHeight() - dudeImage.getHeight(), 20);
		}
	}

	/**
	 * Same box and drawing as the hint, without a table image.
	 */
	private void drawWinnings(Graphics graphics) {
		graphics.drawImage(hintImage, 5, 6, 20);

		graphics.setClip(13, 12, 163, 246);
		// The lines are built on first use if no deal has built them yet.
		if (winningsLines == null) {
			buildWinningsLines();
		}
		int y = -winningsScroll;
		int fontHeight = midlet.outlineFont.lineHeight;
		for (int i = 0; i < winningsLines.size(); i++) {
			if (y + fontHeight > 0 && y + fontHeight < 258) {
				midlet.outlineFont.drawText(graphics, (String) winningsLines
						.elementAt(i), 13, 12 + y);
			}
			y += fontHeight;
		}
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());

		if (winningsTextHeight > 246) {
			graphics.drawImage(scrollImage, 95, 259, 20);
		}
		if (dudeImage != null) {
			graphics.drawImage(dudeImage, this.getWidth() - dudeImage.getWidth(),
					this.getHeight() - dudeImage.getHeight(), 20);
		}
	}

	/**
	 * Wraps the winnings text to the 163 px box width and resets the scroll. Example: 30 lines of
	 * 10 px give 310; the limit is 310 - 246 = 64, so scrolling stops at 70.
	 */
	private void buildWinningsLines() {
		winningsTextHeight = 0;
		winningsScroll = 0;
		winningsLines = TextJoiner.splitToVector("\n", midlet.outlineFont.wrapText(
				game.winningsText, 163));
		winningsTextHeight += winningsLines.size()
				* midlet.outlineFont.lineHeight + 10;
	}

	/**
	 * Same as buildWinningsLines, plus the height of the chosen table image; it calls getHeight on
	 * that image, so the images must be loaded.
	 */
	private void buildHintLines() {
		hintTextHeight = 0;
		hintScroll = 0;
		hintLines = TextJoiner.splitToVector("\n", midlet.outlineFont.wrapText(
				game.hintText, 163));
		hintTextHeight += hintLines.size()
				* midlet.outlineFont.lineHeight + 10;

		// A hintTable value outside the four RECOMMEND_* values adds no image height.
		switch (game.hintTable) {
		case RECOMMEND_HARD_TABLE:
			hintTextHeight += hardTableImage.getHeight();
			break;
		case RECOMMEND_SOFT_TABLE:
			hintTextHeight += softTableImage.getHeight();
			break;
		case RECOMMEND_DOUBLE_TABLE:
			hintTextHeight += doubleTableImage.getHeight();
			break;
		case RECOMMEND_SPLIT_TABLE:
			hintTextHeight += splitTableImage.getHeight();
		}
	}

	/**
	 * Returns null and prints the path when createImage throws, so callers get null for a missing
	 * image.
	 */
	private static Image loadImage(String path) {
		Image result = null;
		try {
			result = Image.createImage(path);
		} catch (Exception e) {
			System.out.println("loadImage Error: Unable to load " + path);
		}
		return result;
	}

	public final void keyPressed(int keyCode) {
		// The menu key works even during an animation; every other key is ignored until the card
		// stops and, in a chain, until its thread has started the next card.
		if (keyCode == Blackjack.SOFT_LEFT_KEY) {
			midlet.menuScreen.selectedItem = 1;
			midlet.openMenu();
		} else if ((animThread != null && animThread.isAlive()) || animating) {
			return;
		} else {
			int gameAction;
			// While winnings are shown, this block takes every key: the right soft key hides them,
			// UP and DOWN scroll by one line when the text is taller than 246 px, and any other
			// key is ignored.
			if (showingWinnings) {
				if (keyCode == Blackjack.SOFT_RIGHT_KEY) {
					showingWinnings = false;
					repaint();
					return;
				}
				gameAction = getGameAction(keyCode);
				if (winningsTextHeight > 246) {
					if (gameAction == DOWN) {
						if (winningsScroll < winningsTextHeight - 246) {
							winningsScroll += midlet.outlineFont.lineHeight;
						}
						repaint();
						return;
					} else if (gameAction == UP) {
						winningsScroll -= midlet.outlineFont.lineHeight;
						if (winningsScroll < 0) {
							winningsScroll = 0;
						}
						repaint();
						return;
					}
					return;
				}
				return;
			}
			// After the results, the right soft key toggles winnings and any other key starts the
			// next round.
			if (game.phase == 3) {
				if (keyCode == Blackjack.SOFT_RIGHT_KEY) {
					showingWinnings = !showingWinnings;
				} else {
					// The canvas counts are cleared before game.nextRound, then the shown bankroll
					// is reloaded from the game.
					resetRound();
					game.nextRound();
					displayedBankroll = game.bankroll;
				}
				repaint();
				return;
			}
			// game.deal runs first, so the hint and winnings lines are built from the new hand;
			// the counts are cleared and the chain starts by dealing the first bottom-row card.
			if (keyCode == Blackjack.SOFT_RIGHT_KEY && game.phase == 0) {
				selectorIndex = 0;
				game.deal();
				displayedBankroll = game.bankroll;
				buildHintLines();
				buildWinningsLines();
				insuranceResolved = false;
				insuranceSelectedLeft = true;
				playerCardsDrawn = 0;
				dealerCardsDrawn = 0;
				dealInProgress = true;
				dealerRevealed = false;
				setState(1);
				repaint();
				return;
			}
			// Only the right soft key toggles the hint; the game keys reach the grid only while
			// the hint is hidden.
			if (keyCode == Blackjack.SOFT_RIGHT_KEY && game.phase == 1 && hintsEnabled) {
				showingHint = !showingHint;
				repaint();
				return;
			}
			gameAction = getGameAction(keyCode);
			// An open hint takes the arrow and fire keys: only scrolling, and only when the
			// content is taller than 246 px.
			if (showingHint) {
				if (hintTextHeight > 246) {
					if (gameAction == DOWN) {
						if (hintScroll < hintTextHeight - 246) {
							hintScroll += midlet.outlineFont.lineHeight;
						}
						repaint();
						return;
					} else if (gameAction == UP) {
						hintScroll -= midlet.outlineFont.lineHeight;
						if (hintScroll < 0) {
							hintScroll = 0;
						}
						repaint();
						return;
					}
					return;
				}
				return;
			} else if (game.insuranceOffered && !insuranceResolved) {
				if (gameAction == LEFT || gameAction == RIGHT) {
					insuranceSelectedLeft = insuranceSelectedLeft ? false : true;
				} else if (gameAction == FIRE) {
					insuranceResolved = true;
					if (insuranceSelectedLeft) {
						game.takeInsurance();
						displayedBankroll = game.bankroll;
					}
					// With a player blackjack, the round ends at once: the game stands and the
					// dealer reveal starts.
					if (game.playerBlackjack) {
						game.stand();
						buildWinningsLines();
						dealerRevealed = true;
						setState(5);
					}
				}
				repaint();
				return;
			} else {
				// Grid moves: DOWN goes from hit to stay and from double to split when canSplit;
				// UP goes back, reaching double only when canDouble; RIGHT enters the right column
				// only when that action is available.
				if (gameAction == DOWN) {
					if (game.phase == 1) {
						if (selectorIndex == PLAYER_ACTION_HIT) {
							selectorIndex = PLAYER_ACTION_STAY;
						} else if (selectorIndex == PLAYER_ACTION_DOUBLE_DOWN && game.canSplit) {
							selectorIndex = PLAYER_ACTION_SPLIT;
						}
					}
				} else if (gameAction == UP) {
					if (game.phase == 1) {
						if (selectorIndex == PLAYER_ACTION_STAY) {
							selectorIndex = PLAYER_ACTION_HIT;
						} else if (selectorIndex == PLAYER_ACTION_SPLIT && game.canDouble) {
							selectorIndex = PLAYER_ACTION_DOUBLE_DOWN;
						}
					}
				} else if (gameAction == LEFT) {
					if (game.phase == 0) {
						if (betIndex > 0) {
							betIndex--;
						}
					} else if (game.phase == 1) {
						if (selectorIndex == PLAYER_ACTION_DOUBLE_DOWN) {
							selectorIndex = PLAYER_ACTION_HIT;
						} else if (selectorIndex == PLAYER_ACTION_SPLIT) {
							selectorIndex = PLAYER_ACTION_STAY;
						}
					}
				} else if (gameAction == RIGHT) {
					if (game.phase == 0) {
						if (betIndex < BET_100) {
							betIndex++;
						}
					} else if (game.phase == 1) {
						if (selectorIndex == PLAYER_ACTION_HIT && game.canDouble) {
							selectorIndex = PLAYER_ACTION_DOUBLE_DOWN;
						} else if (selectorIndex == PLAYER_ACTION_STAY && game.canSplit) {
							selectorIndex = PLAYER_ACTION_SPLIT;
						}
					}
				} else if (gameAction == FIRE) {
					// Betting: FIRE adds the chip under the pointer when the bankroll covers it,
					// and BET_CLEAR returns the bet to the bankroll. Example: with a bankroll of
					// 15, BET_20 fails the check and nothing changes.
					if (game.phase == 0) {
						int bet = 0;
						switch (betIndex) {
						// bet stays 0 here, so the check below adds nothing.
						case BET_CLEAR:
							game.bankroll += game.bet;
							game.bet = 0;
							displayedBankroll = game.bankroll;
							break;
						case BET_2:
							bet = 2;
							break;
						case BET_10:
							bet = 10;
							break;
						case BET_20:
							bet = 20;
							break;
						case BET_50:
							bet = 50;
							break;
						case BET_100:
							bet = 100;
							break;
						}
						if (game.bankroll >= bet) {
							game.bankroll -= bet;
							game.bet += bet;
							displayedBankroll = game.bankroll;
						}
						repaint();
					} else if (game.phase == 1) {
						switch (selectorIndex) {
						case PLAYER_ACTION_HIT:
							// While the first split hand is active, a hit animates onto the upper
							// row (state 6); otherwise it goes to the bottom row.
							if (game.isSplit && game.activeHand == 0) {
								game.hit();
								setState(6);
								break;
							} else {
								game.hit();
								setState(1);
								break;
							}
						case PLAYER_ACTION_STAY:
							// A stand on the first split hand moves play to the bottom row, whose
							// count restarts at one card before its next card is dealt; a final
							// stand starts the dealer reveal.
							if (game.isSplit && game.activeHand == 0) {
								game.stand();
								playerCardsDrawn = 1;
								setState(1);
								break;
							} else {
								game.stand();
								dealerRevealed = true;
								setState(5);
								break;
							}
						case PLAYER_ACTION_DOUBLE_DOWN:
							// After the first split hand doubles, the selector stays here for a second
							// hand that may not double.
							if (!game.canDouble) {
								break;
							}
							if (game.isSplit && game.activeHand == 0) {
								game.doubleDown();
								displayedBankroll = game.bankroll;
								setState(6);
								break;
							} else {
								game.doubleDown();
								displayedBankroll = game.bankroll;
								setState(1);
								break;
							}
						// After a split, each row keeps one card, so the count starts at 1 and
						// state 6 deals the upper row's second card into slot 1; the selector
						// returns to hit.
						case PLAYER_ACTION_SPLIT:
							game.split();
							displayedBankroll = game.bankroll;
							selectorIndex = PLAYER_ACTION_HIT;
							playerCardsDrawn = 1;
							setState(6);
							break;
						}
						// Rebuilt after every action, so an open hint or winnings view matches the
						// hand as it now stands.
						buildHintLines();
						buildWinningsLines();
					}
				}
				repaint();
				return;
			}
		}
	}

	/**
	 * The game is reset first, so resetRound reads the new bankroll.
	 */
	public final void newGame() {
		game.newGame();
		resetRound();
	}

	/**
	 * Clears only what is shown between rounds; the deal and reveal flags are reset when the next
	 * deal starts.
	 */
	private void resetRound() {
		betIndex = 1;
		selectorIndex = 0;
		showingHint = false;
		showingWinnings = false;
		dealerCardsDrawn = 0;
		playerCardsDrawn = 0;
		this.displayedBankroll = game.bankroll;
	}

	/**
	 * A failed load leaves dudeImage null, and drawHint and drawWinnings then skip it.
	 */
	public final void setDudeImage(int index) {
		dudeImage = TableCanvas.loadImage("/dude" + index + ".png");
	}

	/**
	 * Action grid cells: hit 0 and stay 1 form the left column, double 2 and split 3 the right.
	 */
	private static final int PLAYER_ACTION_HIT = 0;
	private static final int PLAYER_ACTION_STAY = 1;
	private static final int PLAYER_ACTION_DOUBLE_DOWN = 2;
	private static final int PLAYER_ACTION_SPLIT = 3;

	/**
	 * Row ids: finishAnimation counts any id above DEALER_HAND toward playerCardsDrawn, so the
	 * split and bottom rows share one count.
	 */
	private static final int DEALER_HAND = 0;
	private static final int SPLIT_HAND = 1;
	private static final int PLAYER_HAND = 2;

	/**
	 * Values compared with game.result and game.splitResult.
	 */
	private static final int GAME_TIE = 1;
	private static final int GAME_PLAYER_LOSES_ALL = 2;
	private static final int GAME_PLAYER_WINS_ALL = 3;
	private static final int GAME_BLACKJACK_DEALER = 4;
	private static final int GAME_BLACKJACK_PLAYER = 5;

	/**
	 * Values of game.hintTable that choose the strategy table image.
	 */
	private static final int RECOMMEND_HARD_TABLE = 1;
	private static final int RECOMMEND_SOFT_TABLE = 2;
	private static final int RECOMMEND_DOUBLE_TABLE = 3;
	private static final int RECOMMEND_SPLIT_TABLE = 4;

	/**
	 * Bet options in pointer order, used as indexes into chipOffsets.
	 */
	private static final int BET_CLEAR = 0;
	private static final int BET_2 = 1;
	private static final int BET_10 = 2;
	private static final int BET_20 = 3;
	private static final int BET_50 = 4;
	private static final int BET_100 = 5;

}
