/*
 * Runs a two-bat court game as an applet in which a background thread advances game time in ticks
 * of 0.04, serves and moves the ball, moves the computer's left bat and the mouse-driven right
 * bat, then repaints. The state lives in public fields shared by that thread and the AWT event
 * methods: keyDown and mouseDrag only change fields, which the next tick of run reads. paint draws
 * everything into an offscreen image made in init and copies it to the screen at the end. A match
 * is best of five sets, each won with at least 7 points and a 2-point lead.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;
import java.util.Random;

public class CTennis extends Applet
implements Runnable {

/**
 * Back buffer: every draw method paints into offscreen, and paint copies offscreenImg to the
 * screen with one drawImage call.
 */
public Image offscreenImg;
public Graphics offscreen;
public Image currentImage;

public Thread runner; 		// running thread

public Font f1 = new Font("Courier", Font.BOLD, 14); 					// message font
public FontMetrics fm1 = getFontMetrics(f1); 						// message font metrics
public Font f2 = new Font("Courier", Font.BOLD, 18); 					// message font
public FontMetrics fm2 = getFontMetrics(f2); 						// message font metrics
public Font f3 = new Font("Courier", Font.BOLD, 20); 					// message font
public FontMetrics fm3 = getFontMetrics(f3); 						// message font metrics
public Font f4 = new Font("Courier", Font.BOLD, 25); 					// message font
public FontMetrics fm4 = getFontMetrics(f4); 						// message font metrics
public Font f5 = new Font("Courier", Font.BOLD, 35); 					// message font
public FontMetrics fm5 = getFontMetrics(f5); 						// message font metrics
public Font f6 = new Font("Courier", Font.BOLD | Font.ITALIC, 80); 					// big message font
public FontMetrics fm6 = getFontMetrics(f6); 						// big message font metrics
/**
 * color0 is the background, color1 the dark frame and help text, color2 the light strips, color4
 * and color3 the bat rim and body, and color5 the start prompt.
 */
public Color color0  = new Color(150,255,150);
public Color color1  = new Color(0,150,0);
public Color color2  = new Color(100,225,100);
public Color color3  = new Color(255,181,123);
public Color color4  = new Color(255,206,156);
public Color color5  = new Color(200,150,123);

/**
 * Loaded in init; playSound checks each clip for null before playing it.
 */
public AudioClip soundBat;
public AudioClip soundBase;
public AudioClip soundSl;

/**
 * Latest free-heap reading; playSound plays nothing while it is 10000 bytes or less.
 */
public long freeMemory1;
public int soundId;


/**
 * Seconds field of the wall clock; run sets lastSecond once, so its soundDelay adjustment fires
 * whenever the clock comes back to that second.
 */
public int currentSecond;
public int lastSecond;
/**
 * gameTime when a clip last played; playSound sets soundGap to gameTime minus this.
 */
public double lastSoundTime;
public double soundGap = 100.0;
public double secondsElapsed;
/**
 * Game-time interval between repeats of the soundSl clip, which run pulls toward
 * secondsElapsed/60.
 */
public double soundDelay = 0.8;
/**
 * Counts down by timeStep each tick; once below zero, run asks for soundSl again, and playing it
 * refills this from soundDelay.
 */
public double silentTime;

public Date theDate;
public Random random1 = new Random();

public int canvasW = 500;
public int canvasH = 800;
/**
 * Game time per tick; run also sleeps timeStep*1000 = 40 ms, and speeds are in pixels per unit of
 * game time, so each tick moves speed*0.04 pixels.
 */
public double timeStep = 0.04;
public double gameTime;
public double timeSinceServe;
/**
 * 100 ticks, or 4.0 units: the pause after a set ends before the next serve, the length of the set
 * banner, and the wait before space can restart after game over.
 */
public double serveDelay = 100*timeStep;
/**
 * Last mouse drag position, which the right bat moves toward.
 */
public double mX;
public double mY;
public int spareFlag;
public int gameState; // 0 - start or help screen, 1 - in game, -1 - game over
/**
 * -1 until a set has finished; the banner in paint shows the scores of this set.
 */
public int lastSetIndex;
/**
 * 1 to 5; picks the left bat's speed in moveBat, its colour in drawBat and the name shown in
 * paint.
 */
public int opponent = 3;
public int maxNameLength = 12;
/**
 * One-character strings; playerName is rebuilt from entries 0..nameIndex.
 */
public String nameChars[] = new String[maxNameLength];
/**
 * Cursor in nameChars, kept in -1..11; -1 gives an empty name.
 */
public int nameIndex;
public int screen; // 0 - start screen, 1 - help screen
/**
 * 1 while a name is being typed on the help screen, otherwise 0.
 */
public int nameMode;
public String playerName = "New Comer";
/**
 * Half the court's width and height: the court spans x 50..750 and y 30..470, the centre line is
 * at x 400, and each gate spans y 140..360.
 */
public int hW = 350;
public int hH = 220;
public int wTx = 50;									// x-value of the left edge of the court
public int wTy = 30;									// y-value of the top edge of the court
/**
 * Radius of the centre posts and of the rounded corners, and width of the light side strips.
 */
public int postRadius = 30;
public int fieldWidth;								// the half-width of the centre strip
/**
 * -1 means no ball (before the first serve or after a point), 0 a serve flying in from a centre
 * post, and 1 a ball in play with collisions.
 */
public int ballState;
public int ballRadius = 10;
public double ballX, ballY;
public double ballVX, ballVY;
/**
 * Both in pixels per unit of game time; maxSpeed caps the ball after a bat hit.
 */
public double serveSpeed = 200;
public double maxSpeed = 600;
/**
 * Index 0 is the computer's left bat and index 1 the player's right bat, matching setScores.
 */
public double batX[] = new double[2];
public double batY[] = new double[2];
public double batVX[] = new double[2];
public double batVY[] = new double[2];
public double batAngle[] = new double[2];
/**
 * Positions at the previous tick, used by moveBat to derive each bat's velocity.
 */
public double lastBatX1, lastBatY1, lastBatX0, lastBatY0;
/**
 * Limits each bat's centre to its own half: x 100..350 on the left and 450..700 on the right.
 */
public int[] batMinX = new int[2];
public int[] batMaxX = new int[2];
public int batRadius = 20; // radius of the bat
/**
 * moveBat and drawBat take no parameters, so these fields select the bat they act on.
 */
public int batIndex;
public int drawIndex;
/**
 * Vertical limits for both bats' centres: 50..450.
 */
public int batMinY = wTy + batRadius;
public int batMaxY = wTy + 2*hH - batRadius;
public int setIndex;
public int setCount = 5; 		// five sets, 7 points each set
public int winScore = 7;
/**
 * setScores[0] is the computer's points and setScores[1] the player's, one entry per set.
 */
public int setScores[][] = new int[2][setCount]; // [pos][set]
/**
 * Rebuilt by run from setScores at the end of each set; paint reads it on the game-over screen.
 */
public int setWins[] = new int[2]; // to record wins of the two players

/**
 * Releases the back-buffer graphics made in init.
 */
public void destroy () {
		offscreen.dispose();
}

/**
 * Draws in layers, so later calls cover earlier ones: background, court, bats, ball, gates, scores
 * and names, then the banner or the start, help or game-over screen.
 */
final public void paint(Graphics g) {
		setBackground(color0);
		clearBackground(g);
		// Draw court
		drawCourt();
		// Draw bats
		for (int i = 0; i < 2; i++) {
				// drawBat reads drawIndex to know which bat to draw.
				drawIndex = i;
    		drawBat();
		}

		// draw ball
    if (ballState > 0) {
				// Only a ball in play is drawn; a serve in state 0 moves without being shown.
				drawBall();
		}
		// draw the two gates
		offscreen.setColor(Color.green);
		// Green gates are 20-pixel strips just outside the court, x 30..50 and 750..770 over y
		// 140..360, with red goal lines drawn on top.
		offscreen.fillRect(
			wTx-2*ballRadius,wTy+(int)(0.5*hH),
			2*ballRadius,hH);
		offscreen.fillRect(
			wTx+2*hW,wTy+(int)(0.5*hH),
			2*ballRadius,hH);
		offscreen.setColor(Color.red);
		offscreen.drawLine(
			wTx-1,wTy+(int)(0.5*hH),wTx-1,wTy+(int)(1.5*hH));
		offscreen.drawLine(
			wTx+2*hW,wTy+(int)(0.5*hH),wTx+2*hW,wTy+(int)(1.5*hH));
		offscreen.setFont(f2);
		offscreen.setColor(Color.yellow);
		// setIndex counts from 0, so one is added for display.
		String dummy = "Set: " + (setIndex + 1);
		offscreen.drawString(dummy, 370,20);
		offscreen.drawString("Score ", 5,20);
		offscreen.drawString("Score ", 740,20);
		// Each played set gets a row at y 40 + 20*set; the nested tests show set k only once
		// setIndex has reached k.
		dummy = " " + setScores[0][0];
		offscreen.drawString(dummy, 10,40);
		dummy = " " + setScores[1][0];
		offscreen.drawString(dummy, 755,40);
		if (setIndex >= 1) {
			dummy = " " + setScores[0][1];
			offscreen.drawString(dummy, 10,60);
			dummy = " " + setScores[1][1];
			offscreen.drawString(dummy, 755,60);
			if (setIndex >= 2) {
				dummy = " " + setScores[0][2];
				offscreen.drawString(dummy, 10,80);
				dummy = " " + setScores[1][2];
				offscreen.drawString(dummy, 755,80);
				if (setIndex >= 3) {
					dummy = " " + setScores[0][3];
					offscreen.drawString(dummy, 10,100);
					dummy = " " + setScores[1][3];
					offscreen.drawString(dummy, 755,100);
					if (setIndex >= 4) {
						dummy = " " + setScores[0][4];
						offscreen.drawString(dummy, 10,120);
						dummy = " " + setScores[1][4];
						offscreen.drawString(dummy, 755,120);
					}
				}
			}
		}

		dummy = "Players: ";
		offscreen.setFont(f3);
		offscreen.setColor(Color.orange);
		offscreen.drawString(dummy, 10,490);

		switch (opponent) {
			case 1:
				dummy = "Lazy Wood" + "    :    " + playerName;
				break;
			case 2:
				dummy = "  Eagle  " + "    :    " + playerName;
				break;
			case 3:
				dummy = "   Fire  " + "    :    " + playerName;
				break;
			case 4:
				dummy = "Red Tiger" + "    :    " + playerName;
				break;
			case 5:
				dummy = "Blackhawk" + "    :    " + playerName;
				break;
			default:
				dummy = "  error ";
		}

    offscreen.setColor(Color.orange);
    offscreen.drawString(dummy, 240, 490);

		// Shown during a match or after it for serveDelay after a set ends, since run resets
		// timeSinceServe at that moment.
		boolean boo = (timeSinceServe < serveDelay) & (gameState != 0);
 		if (boo & (lastSetIndex >= 0)) {
			offscreen.setFont(f5);
			offscreen.setColor(Color.red);
			dummy = "Set: " + (lastSetIndex + 1);
			offscreen.drawString(dummy, wTx + hW - 60, 210);
			offscreen.setFont(f4);
			offscreen.setColor(Color.magenta);
			dummy = String.valueOf(setScores[0][lastSetIndex]);

			offscreen.drawString(dummy, wTx + hW - 140, 300);
			dummy = ":";
			offscreen.drawString(dummy, wTx + hW - 7, 300);
			dummy = String.valueOf(setScores[1][lastSetIndex]);
			offscreen.drawString(dummy, wTx + hW + 120, 300);
 		}

  	if (gameState == 0) {
			if (screen == 0) {
				// Ticks since gameTime was last reset; i = it/20 changes every 20 ticks, and the
				// second title word uses the next colour in the same four-colour cycle.
				int it = (int)(gameTime/timeStep);
				offscreen.setFont(f6);
				int i = it/20;
				switch(i%4) {
					case 0:
						offscreen.setColor(Color.red);
						break;
					case 1:
						offscreen.setColor(Color.orange);
						break;
					case 2:
						offscreen.setColor(Color.magenta);
						break;
					case 3:
						offscreen.setColor(Color.yellow);
						break;
				}
				offscreen.drawString("Computer", 40, 160);
				switch((i+1)%4) {
					case 0:
						offscreen.setColor(Color.red);
						break;
					case 1:
						offscreen.setColor(Color.orange);
						break;
					case 2:
						offscreen.setColor(Color.magenta);
						break;
					case 3:
						offscreen.setColor(Color.yellow);
						break;
				}
				offscreen.drawString("Tennis", wTx+hW+70, 160);

				offscreen.setFont(f4);
				// A faster cycle, changing every 15 ticks over five colours for this line and six
				// for the next.
				i = it/15;
				switch(i%5) {
					case 0:
						offscreen.setColor(Color.red);
						break;
					case 1:
						offscreen.setColor(Color.yellow);
						break;
					case 2:
						offscreen.setColor(Color.magenta);
						break;
					case 3:
						offscreen.setColor(Color.blue);
						break;
					case 4:
						offscreen.setColor(Color.orange);
						break;
				}
				offscreen.drawString("designed by http://www.funplay.example/", 50, 300);

				offscreen.setFont(f3);
				switch((i+2)%6) {
					case 0:
						offscreen.setColor(Color.red);
						break;
					case 1:
						offscreen.setColor(Color.yellow);
						break;
					case 2:
						offscreen.setColor(Color.magenta);
						break;
					case 3:
						offscreen.setColor(Color.blue);
						break;
					case 4:
						offscreen.setColor(Color.orange);
						break;
					case 5:
						offscreen.setColor(Color.green);
						break;
				}
				offscreen.drawString("A free game developer and free classifieds service supplier.", 45, 360);

				offscreen.setFont(f3);
				offscreen.setColor(color5);
				offscreen.drawString("Press 'space bar' to play the game or 'F1' for help.", 90, 430);
			} else if (screen == 1) {
				drawHelp();
			}
    } else if ((gameState < 0) && (timeSinceServe > serveDelay)) {
 			offscreen.setFont(f5);
			offscreen.setColor(Color.red);
    	offscreen.drawString("Game Over !", 300, 200);
			offscreen.setColor(Color.magenta);
			// setWins[0] belongs to the computer, so three left-side set wins mean the player
			// lost.
			if (setWins[0] == 3) {
      	offscreen.drawString("Sorry, you lose!", 240, 280);
    	}
			if (setWins[1] == 3) {
      	offscreen.drawString("Congratulation, you win!", 180, 280);
    	}
      offscreen.drawString("Press 'space bar' to play again.", 80, 430);
			offscreen.setFont(f1);
			// j rises every 10 ticks; j%10 below 5 gives orange for 50 ticks, then magenta for 50.
			int j = (int)(gameTime/timeStep/10);
			if ((j%10) < 5) {
				offscreen.setColor(Color.orange);
			} else {
				offscreen.setColor(Color.magenta);
			}
      offscreen.drawString("Visit funplay.example for more games.", 230, 450);
		}

		g.drawImage(offscreenImg, 0, 0, this); 	// draw image to display
}

/**
 * Fills the whole back buffer with the background colour that paint sets to color0.
 */
final public void clearBackground(Graphics g) {
    offscreen.setColor(getBackground());
    offscreen.fillRect(0, 0, size().width, size().height);
    offscreen.setColor(getForeground());
}

/**
 * Skips AWT's default clearing, so the screen is not blanked before each frame is copied.
 */
final public void update(Graphics g) {
		paint(g);
}

/**
 * Which lines appear depends on nameMode: the opponent choice and the start prompt only while no
 * name is being typed.
 */
private final void drawHelp() {
			offscreen.setFont(f3);
			offscreen.setColor(Color.red);
			String dummy = "This game provides a five set match (7 points for each set)";
			offscreen.drawString(dummy, 30, 60);
			dummy = "against your computer.  The goal is to hit the ball into the";
			offscreen.drawString(dummy, 30, 95);
			dummy = "gate of your opponent.  You control the bat at right side and";
			offscreen.drawString(dummy, 30, 130);
			dummy = "your computer control another one.  The move of the bat is";
			offscreen.drawString(dummy, 30, 165);
			dummy = "limited in its own field.  The function keys are listed below:";
			offscreen.drawString(dummy, 30, 200);
			dummy = "Bat move: left-click and drag your mouse.";
			offscreen.drawString(dummy, 30, 235);
			boolean boo = ((nameMode == 0) & (screen == 1));
			if (boo) {
				dummy = "Press number (1 - 5) to choose your opponent;   Now: ";
				switch(opponent) {
					case 1:
						dummy += "Lazy Wood.";
						break;
					case 2:
						dummy += "Eagle.";
						break;
					case 3:
						dummy += "Fire.";
						break;
					case 4:
						dummy += "Red Tiger.";
						break;
					case 5:
						dummy += "Blackhawk.";
						break;
					default:
						dummy = "   error ";
				}
				offscreen.drawString(dummy, 30, 285);
			}
			offscreen.setColor(color1);
			if (nameMode == 0) {
				dummy = "Press 'F3' to enter your name:  " + playerName + ".";
				offscreen.drawString(dummy, 30, 325);
			} else if (nameMode == 1) {
				// The trailing underscore acts as the typing cursor.
				dummy = "Your name: " + playerName + "_";
				offscreen.drawString(dummy, 30, 325);
				dummy = "Press 'F1' to finish or 'F3' to do it again.";
				offscreen.drawString(dummy, 30, 360);
			}
			boo = ((nameMode == 1) & (screen == 1));
			if (boo) {
				offscreen.setFont(f1);
				dummy = " Use 'Shift' key to switch to upper or lower case.";
				offscreen.drawString(dummy, 100, 380);
			}
			offscreen.setColor(Color.blue);
			offscreen.setFont(f3);
			// Hidden while typing, because keyDown then stores a space as part of the name instead
			// of starting.
			boo = (nameMode != 1) | (screen == 0);
			if (boo) {
				dummy = " Press 'space bar' to start the game.";
 				offscreen.drawString(dummy, 170, 420);
			}
      offscreen.drawString("Press 'F2' back to the beginning page.", 170, 460);
}

private final void drawBall() {
		int x = (int) (ballX - ballRadius);
		int y = (int) (ballY - ballRadius);
		offscreen.setColor(Color.red);
		offscreen.fillOval(x,y,2*ballRadius,2*ballRadius);
}

/**
 * Advances a ball in play by one tick: drift, move, then collide with centre posts, rounded
 * corners, end walls and gate posts, score goals, and finally bounce off the top and bottom walls.
 */
private final void moveBall() {
		// push the ball away from the centre line
		if (ballX < wTx + hW) {
			ballVX += - 0.05;
		} else if (ballX >= wTx + hW) {
			ballVX += 0.05;
		}

		ballX += ballVX*timeStep;
		ballY += ballVY*timeStep;
		// True while the ball's centre is within 40 pixels of the centre line, x 360..440.
		boolean boo = (ballX > wTx + hW - postRadius - ballRadius) & 
			(ballX < wTx + hW + postRadius + ballRadius);

		if (boo) {
			// The upper post is centred at (400, 15) with radius 30, so contact means the centres
			// are closer than 40.
			if (ballY < wTy + 0.5*postRadius + ballRadius) {
 				// upper post at the centre line
				double dX = ballX - (wTx + hW);
				double dY = ballY - (wTy - 0.5*postRadius);
				double distance = Math.sqrt(dX*dX+dY*dY);
				if (distance < postRadius + ballRadius) {
					// normal vector
					double n1 = dX/(distance + 0.001);
					double n2 = dY/(distance+0.001);
					// a and c give the mirror across the tangent, v' = v - 2(v·n)n; for n = (1,
					// 0), a is 0 and c is -1, so vx flips and vy is kept.
					double a = 2.0*n1*n2;
					double c = n2*n2-n1*n1;
					double vx = ballVX;
					double vy = ballVY;
					ballVX = - a*vy + c*vx;
					ballVY = - c*vy - a*vx;
					// move the ball out of the post
					ballX = wTx + hW + (distance + 1.0)*n1;
					ballY = wTy - 0.5*postRadius + (distance + 1.0)*n2;
				}
			} else if (ballY > wTy + 2*hH - 0.5*postRadius - ballRadius) {
				// lower post at the centre line
				double dX = ballX - (wTx + hW);
				double dY = ballY - (wTy + 2*hH + 0.5*postRadius);
				double distance = Math.sqrt(dX*dX+dY*dY);
				if (distance < postRadius + ballRadius) {
					// normal vector
					double n1 = dX/(distance + 0.001);
					double n2 = dY/(distance + 0.001);
					double a = 2.0*n1*n2;
					double c = n2*n2-n1*n1;
					double vx = ballVX;
					double vy = ballVY;
					ballVX = - a*vy + c*vx;
					ballVY = - c*vy - a*vx;
					// move the ball out of the post
					ballX = wTx + hW + (distance + 1.0)*n1;
					ballY = wTy + 2*hH + 0.5*postRadius + (distance + 1.0)*n2;
				}
			}
		}

		// Left zone: x below 80, where the rounded corners start.
		if (ballX < wTx + postRadius) {
			// The top-left arc is centred at (80, 60) with radius 30, so the ball's centre must
			// stay within 20 of it; beyond that it reflects and is pulled back to one pixel inside
			// its distance.
			if (ballY < wTy + postRadius) {
 				// top left corner of left court
				double dX = ballX - (wTx + postRadius);
				double dY = ballY - (wTy + postRadius);
				double distance = Math.sqrt(dX*dX+dY*dY);
				if (distance > postRadius - ballRadius) {
					double n1 = dX/(distance + 0.001);
					double n2 = dY/(distance + 0.001);
					double a = 2.0*n1*n2;
					double c = n2*n2-n1*n1;
					double vx = ballVX;
					double vy = ballVY;
					ballVX = - a*vy + c*vx;
					ballVY = - c*vy - a*vx;
					ballX = wTx + postRadius + (distance - 1.0)*n1;
					ballY = wTy + postRadius + (distance - 1.0)*n2;
				}
			} else if (ballY > wTy + 2*hH - postRadius) {
 				// lower left corner of left court
				double dX = ballX - (wTx + postRadius);
				double dY = ballY - (wTy + 2*hH - postRadius);
				double distance = Math.sqrt(dX*dX+dY*dY);
				if (distance > postRadius - ballRadius) {
					double n1 = dX/(distance + 0.001);
					double n2 = dY/(distance + 0.001);
					double a = 2.0*n1*n2;
					double c = n2*n2-n1*n1;
					double vx = ballVX;
					double vy = ballVY;
					ballVX = - a*vy + c*vx;
					ballVY = - c*vy - a*vx;
					ballX = wTx + postRadius + (distance - 1.0)*n1;
					ballY = wTy + 2*hH - postRadius + (distance - 1.0)*n2;
				}
			}

			// The ball touches the left end wall once x is below 60; outside the gate's y range it
			// bounces, and inside it may hit a gate post.
			if (ballX < wTx + ballRadius) {
				// The inclusive tests make the gate's exact edges count as wall.
				boo = (ballY <= wTy + 0.5*hH) | (ballY >= wTy + 1.5*hH);
				if (boo) {
					ballX = wTx + ballRadius + 1; // bounce back
					if (ballVX < 0) {
							ballVX = - ballVX;
					}
				} else {
					// Each gate post is a point, here (50, 140), so contact is a ball centre
					// within 10 pixels of it.
					boo = (ballY > wTy + 0.5*hH) & (ballY < wTy + 0.5*hH + ballRadius);
					if (boo) {
	 					// upper post of left player's gate
						double dX = ballX - wTx;
						double dY = ballY - (wTy + 0.5*hH);
						double distance = Math.sqrt(dX*dX+dY*dY);
						if (distance < ballRadius) {
							double n1 = dX/(distance + 0.001);
							double n2 = dY/(distance + 0.001);
							double a = 2.0*n1*n2;
							double c = n2*n2-n1*n1;
							double vx = ballVX;
							double vy = ballVY;
							ballVX = - a*vy + c*vx;
							ballVY = - c*vy - a*vx;
							ballX = wTx + (distance + 1.0)*n1;
							ballY = wTy + 0.5*hH + (distance + 1.0)*n2;
						}
					} else {
						boo = (ballY > wTy + 1.5*hH - ballRadius) & (ballY < wTy + 1.5*hH);
						if (boo) {
	 						// lower post of left player's gate
							double dX = ballX - wTx;
							double dY = ballY - (wTy + 1.5*hH);
							double distance = Math.sqrt(dX*dX+dY*dY);
							if (distance < ballRadius) {
								double n1 = dX/(distance + 0.001);
								double n2 = dY/(distance + 0.001);
								double a = 2.0*n1*n2;
								double c = n2*n2-n1*n1;
								double vx = ballVX;
								double vy = ballVY;
								ballVX = - a*vy + c*vx;
								ballVY = - c*vy - a*vx;
								ballX = wTx + (distance + 1.0)*n1;
								ballY = wTy + 1.5*hH + (distance + 1.0)*n2;
							}
						}
					}
				}

				// Past x 40, the whole ball is behind the left goal line.
				if (ballX < wTx - ballRadius) {
 					// behind the left gate line
					boo = (ballY > wTy + 0.5*hH) & (ballY < wTy + 1.5*hH); 
					if (boo) {
						// Inside the gate: the right-side player scores, and ballState -1 ends the
						// rally so run serves again.
						ballState = -1;
						setScores[1][setIndex]++;
						soundId = 3;
						playSound();
					}
					// Fires only if the first test did not already end the rally, so one goal
					// scores once.
					boo = (ballX < wTx - 2*ballRadius) & (ballState > 0);
					if (boo) {
							ballState = -1; // out of the gates
							setScores[1][setIndex]++;
							soundId = 3;
							playSound();
						}
					} // if ends
				} // if ends
     } else if (ballX > wTx + 2*hW - postRadius) {
			if (ballY < wTy + postRadius) {
 				// top right corner of right court
				double dX = ballX - (wTx + 2*hW - postRadius);
				double dY = ballY - (wTy + postRadius);
				double distance = Math.sqrt(dX*dX+dY*dY);
				if (distance > postRadius - ballRadius) {
					double n1 = dX/(distance + 0.001);
					double n2 = dY/(distance + 0.001);
					double a = 2.0*n1*n2;
					double c = n2*n2-n1*n1;
					double vx = ballVX;
					double vy = ballVY;
					ballVX = - a*vy + c*vx;
					ballVY = - c*vy - a*vx;
					ballX = wTx + 2*hW - postRadius + (distance - 1.0)*n1;
					ballY = wTy + postRadius + (distance - 1.0)*n2;
				}
			} else if (ballY > wTy + 2*hH - postRadius) {
 				// lower right corner of right court
				double dX = ballX - (wTx + 2*hW - postRadius);
				double dY = ballY - (wTy + 2*hH - postRadius);
				double distance = Math.sqrt(dX*dX+dY*dY);
				if (distance > postRadius - ballRadius) {
					double n1 = dX/(distance + 0.001);
					double n2 = dY/(distance + 0.001);
					double a = 2.0*n1*n2;
					double c = n2*n2-n1*n1;
					double vx = ballVX;
					double vy = ballVY;
					ballVX = - a*vy + c*vx;
					ballVY = - c*vy - a*vx;
					ballX = wTx + 2*hW - postRadius + (distance - 1.0)*n1;
					ballY = wTy + 2*hH - postRadius + (distance - 1.0)*n2;
				}
			}

			// The right end wall is touched once x is above 740.
			if (ballX > wTx + 2*hW - ballRadius) {
				boo = (ballY <= wTy + 0.5*hH) | (ballY >= wTy + 1.5*hH);
				if (boo) {
					ballX = wTx + 2*hW - ballRadius - 1; // return back
					if (ballVX > 0) {
							ballVX = - ballVX;
					}
				} else {
					boo = (ballY > wTy + 0.5*hH) & (ballY < wTy + 0.5*hH + ballRadius);
					if (boo) {
	 					// upper post of right player's gate
						double dX = ballX - (wTx + 2*hW);
						double dY = ballY - (wTy + 0.5*hH);
						double distance = Math.sqrt(dX*dX+dY*dY);
						if (distance < ballRadius) {
							double n1 = dX/(distance + 0.001);
							double n2 = dY/(distance + 0.001);
							double a = 2.0*n1*n2;
							double c = n2*n2-n1*n1;
							double vx = ballVX;
							double vy = ballVY;
							ballVX = - a*vy + c*vx;
							ballVY = - c*vy - a*vx;
							ballX = wTx + 2*hW + (distance + 1.0)*n1;
							ballY = wTy + 0.5*hH + (distance + 1.0)*n2;
						}
					} else {
						boo = (ballY > wTy + 1.5*hH - ballRadius) & (ballY < wTy + 1.5*hH);
						if (boo) {
	 						// lower post of right player's gate
							double dX = ballX - (wTx + 2*hW);
							double dY = ballY - (wTy + 1.5*hH);
							double distance = Math.sqrt(dX*dX+dY*dY);
							if (distance < ballRadius) {
								double n1 = dX/(distance + 0.001);
								double n2 = dY/(distance + 0.001);
								double a = 2.0*n1*n2;
								double c = n2*n2-n1*n1;
								double vx = ballVX;
								double vy = ballVY;
								ballVX = - a*vy + c*vx;
								ballVY = - c*vy - a*vx;
								ballX = wTx+2*hW + (distance + 1.0)*n1;
								ballY = wTy + 1.5*hH + (distance + 1.0)*n2;
							}
						}
				}
				}

				// Past x 760 the ball is behind the right goal line, which scores for the left
				// side.
				if (ballX > wTx + 2*hW + ballRadius) {
 					// behind the right gate line
					boo = (ballY > wTy + 0.5*hH) & (ballY < wTy + 1.5*hH);
					if (boo) {
						ballState = -1;
						setScores[0][setIndex]++;
						soundId = 3;
						playSound();
					}

					boo = (ballX < wTx + 2*hW + 2*ballRadius) & (ballState > 0); 
					if (boo) { // out of gates
						ballState = -1;
						setScores[0][setIndex]++;
						soundId = 3;
						playSound();
					}
				} // if
			} // if
		} // if

		// check if the ball contacts with horizontal edges of the court
		if (ballY < wTy + ballRadius) {
			ballY = wTy + ballRadius; // return back
  		if (ballVY < 0) {
					ballVY = - ballVY;
			}
		}

		if (ballY > wTy + 2*hH - ballRadius) {
			ballY = wTy + 2*hH - ballRadius;
			if (ballVY > 0) {
					ballVY = - ballVY;
			}
		}
}

/**
 * Draws a ring 2 pixels wider than the bat, the body, and a four-point marker turned by batAngle:
 * the left bat's marker colour comes from opponent, the right one is yellow.
 */
private final void drawBat() {

		offscreen.setColor(color4);
		int oX = (int) (batX[drawIndex] - batRadius - 2.0);
		int oY = (int) (batY[drawIndex] - batRadius - 2.0);
		offscreen.fillOval(oX,oY,2*(batRadius+2),2*(batRadius+2));

		offscreen.setColor(color3);
		int x = (int) (batX[drawIndex] - batRadius);
		int y = (int) (batY[drawIndex] - batRadius);
		offscreen.fillOval(x,y,2*batRadius,2*batRadius);

		int n = 4;
		int px[] = new int[n];
		int py[] = new int[n];

    double s, c;
		s = Math.sin(batAngle[drawIndex]);
		c = Math.cos(batAngle[drawIndex]);
    // Sine gives x and cosine gives y, so angles are measured from the downward y axis.
    px[0] = (int) (batX[drawIndex] + batRadius*s);
    py[0] = (int) (batY[drawIndex] + batRadius*c);
		double angle = batAngle[drawIndex] + 1.25663706*3.0;
		s = Math.sin(angle);
		c = Math.cos(angle);
    px[1] = (int) (batX[drawIndex] + batRadius*s);
    py[1] = (int) (batY[drawIndex] + batRadius*c);
    px[2] = (int) (batX[drawIndex]);
    py[2] = (int) (batY[drawIndex]);

		angle = batAngle[drawIndex] + 1.25663706*2.0;
		s = Math.sin(angle);
		c = Math.cos(angle);
    px[3] = (int) (batX[drawIndex] + batRadius*s);
    py[3] = (int) (batY[drawIndex] + batRadius*c);

    if (drawIndex == 0) {
				switch (opponent) {
					case 1:
						offscreen.setColor(Color.magenta);
						break;
					case 2:
						offscreen.setColor(Color.white);
						break;
					case 3:
						offscreen.setColor(Color.yellow);
						break;
					case 4:
						offscreen.setColor(Color.red);
						break;
					case 5:
						offscreen.setColor(Color.black);
						break;
				}
		} else {
			offscreen.setColor(Color.yellow);
		}

		offscreen.fillPolygon(px,py,n);
}

/**
 * Moves one bat for one tick, clamps it to its area, records its velocity, and if it touches the
 * ball, bounces the ball off it.
 */
private final void moveBat() {
		double vX = 0.0;
		double vY = 0.0;
		// Base bat speed: 200 * 0.04 gives 8 pixels per tick.
		double v = 200.0;
		if (batIndex == 0) {
  		// closest point of the ball's path to the bat
			if (ballVX < - 0.01) {
      	// Aim point half a radius right of the bat's centre, toward the incoming ball.
      	double batPX = batX[batIndex] + 0.5*batRadius;
      	double batPY = batY[batIndex];
      	double ballPX, ballPY;
      	// Foot of the perpendicular from the aim point P to the ball's line of travel, B + t·v
      	// with t = ((P-B)·v)/|v|²; for a ball moving (-100, 0) at y 250, this gives y 250 and x
      	// equal to the aim point's x.
      	ballPY = (ballVX*ballVX*ballY + ballVY*ballVY*batPY + (batPX - ballX)*ballVX*ballVY)/(ballVX*ballVX+ballVY*ballVY);
      	ballPX = (ballVX*ballVX*batPX + ballVY*ballVY*ballX + (ballY - batPY)*ballVX*(-ballVY))/(ballVX*ballVX+ballVY*ballVY);
      	// Falls back to the home point (90, 250) when the meeting point is in the right half or
      	// the ball is already more than a radius behind the aim point.
      	boolean boo = (ballPX > wTx + hW) | (batPX - batRadius > ballX);
      	if (boo) {
					ballPX = wTx + postRadius + ballRadius; // make the bat to move to 
					ballPY = wTy + hH; // the center of the left field
      	}
    		// Also goes home while the ball is in the right half and its leftward speed is under
    		// 60.
    		boo = (ballVX > -maxSpeed/10.0) & (ballX > wTx + hW + ballRadius);
				if (boo) {
					ballPX = wTx + postRadius + ballRadius;
					ballPY = wTy + hH;
    		}
				// Step per tick: 8, halved to 4 for opponent 1, 5.33 for 2, 12 for 4 and 16 for 5.
				double speed = v*timeStep;
				switch (opponent) {
					case 1: // slowest
						// The slowest opponent also returns home when the target y is outside
						// 0..500.
						if ((ballPY < 0) | (ballPY > 2*(wTy+hH))) {
							ballPX = wTx + postRadius + ballRadius;
							ballPY = wTy + hH;
						}
						speed = speed/2.0;
						break;
					case 2: // slower
						speed = speed/1.5;
						break;
					case 3: // normal
						break;
					case 4: // faster
						speed = speed*1.5;
						break;
					case 5: // fastest
						speed = speed*2.0;
						break;
     		}
				// Within one step on both axes, the step is halved, and halved again if still
				// within it: 8 becomes 4, then 2 when the target is 3 pixels away.
				if ((Math.abs(ballPY-batPY) < speed) & (Math.abs(ballPX-batPX) < speed)) {
					speed = speed/2.0;
					if ((Math.abs(ballPY-batPY) < speed) & (Math.abs(ballPX-batPX) < speed)) {
								speed = speed/2.0;
					}
				}
      	// Each axis moves a full step toward the target, so the bat travels diagonally and jitters
      	// by up to a step around it.
      	if (batPY <= ballPY) { // move in the correct direction
					batY[batIndex] += speed;
      	} if (batPY > ballPY) {
					batY[batIndex] += - speed;
      	} if (batPX <= ballPX) {
					batX[batIndex] += speed;
      	} if (batPX > ballPX) {
					batX[batIndex] += - speed;
      	}
    	} else {
				// With no ball to track, it drifts about 2.67 pixels per tick left and toward y
				// 250.
				batX[batIndex] += - timeStep*v/3.0;
	  		if (batY[batIndex] >= wTy + hH) {
					batY[batIndex] += - timeStep*v/3.0;
    		} else {
					batY[batIndex] += timeStep*v/3.0;
				}
			}

    	// make sure the bat is still in its field
    	if (batX[batIndex] < batMinX[batIndex]) {
				batX[batIndex] = batMinX[batIndex];
			}
    	if (batX[batIndex] > batMaxX[batIndex]) {
				batX[batIndex] = batMaxX[batIndex];
			}
    	if (batY[batIndex] < batMinY) {
				batY[batIndex] = batMinY;
			}
    	if (batY[batIndex] > batMaxY) {
				batY[batIndex] = batMaxY;
			}
    	// Pixels moved this tick divided by timeStep; the collision below adds this velocity to
    	// the ball.
    	vX = (batX[batIndex] - lastBatX0)/timeStep;
    	vY = (batY[batIndex] - lastBatY0)/timeStep;
			batVX[batIndex] = vX;
			batVY[batIndex] = vY;
    	lastBatX0 = batX[batIndex];
    	lastBatY0 = batY[batIndex];
		} else if (batIndex == 1) {
    	// The right bat moves toward the mouse by at most 3*8 = 24 pixels per axis each tick and
    	// snaps to it when closer.
    	if (mX >= batX[batIndex]) {
				if (mX - batX[batIndex] > 3.0*v*timeStep) {
      		batX[batIndex] += 3.0*v*timeStep;
    		} else {
      		batX[batIndex] = mX;
				}
    	} else {
    	  if (batX[batIndex] - mX > 3.0*v*timeStep) {
      		batX[batIndex] += - 3.0*v*timeStep;
    		} else {
      		batX[batIndex] = mX;
    		}
    	}
    	if (mY >= batY[batIndex]) {
				if (mY - batY[batIndex] > 3.0*v*timeStep) {
      		batY[batIndex] += 3.0*v*timeStep;
    		} else {
      		batY[batIndex] = mY;
				}
    	} else {
    	  if (batY[batIndex] - mY > 3.0*v*timeStep) {
      		batY[batIndex] += - 3.0*v*timeStep;
    		} else {
      		batY[batIndex] = mY;
    		}
    	}
    	// make sure the bat is still in its field
    	if (batX[batIndex] < batMinX[batIndex]) {
				batX[batIndex] = batMinX[batIndex];
			}
    	if (batX[batIndex] > batMaxX[batIndex]) {
				batX[batIndex] = batMaxX[batIndex];
			}
    	if (batY[batIndex] < batMinY) {
				batY[batIndex] = batMinY;
			}
    	if (batY[batIndex] > batMaxY) {
				batY[batIndex] = batMaxY;
			}
    	vX = (batX[batIndex] - lastBatX1)/timeStep;
    	vY = (batY[batIndex] - lastBatY1)/timeStep;
			batVX[batIndex] = vX;
			batVY[batIndex] = vY;
    	lastBatX1 = batX[batIndex];
    	lastBatY1 = batY[batIndex];
		}

    // A cheap box test comes first; only then is the exact centre distance compared with 30.
    if (Math.abs(ballX - batX[batIndex]) < (ballRadius + batRadius)) {
      if (Math.abs(ballY - batY[batIndex]) < (ballRadius + batRadius)) {
				double d = Math.sqrt((ballX-batX[batIndex])*(ballX-batX[batIndex])+
					(ballY-batY[batIndex])*(ballY-batY[batIndex]));
 				if (d < ballRadius + batRadius) {
					// normal vector
					double n1 = (ballX-batX[batIndex])/(d + 0.001);
					double n2 = (ballY-batY[batIndex])/(d + 0.001);
					double vx, vy;
					// Relative velocity in the bat's frame; only an approaching ball is reflected,
					// so one already separating is left alone.
					vx = ballVX - vX;
					vy = ballVY - vY;
					if (vx*n1 + vy*n2 < 0.0) { // moving toward each other
						double a = 2.0*n1*n2;
						double c = n2*n2-n1*n1;
						// The relative velocity is reflected and the bat's velocity is added back,
						// so a bat moving right at 200 that meets a resting ball head-on sends it
						// off at 400.
						ballVX = - a*vy + c*vx + vX;
						ballVY = - c*vy - a*vx + vY;
						// Places the ball 2 pixels beyond its current distance from the bat's
						// centre.
						ballX = batX[batIndex] + (d + 2.0)*n1;
						ballY = batY[batIndex] + (d + 2.0)*n2;
						d = Math.sqrt(ballVX*ballVX+ballVY*ballVY);
						// Caps speed at 600 while keeping the direction: (600, 800), with
						// magnitude 1000, becomes (360, 480).
						if (d > maxSpeed) {
								ballVX = ballVX*maxSpeed/d;
								ballVY = ballVY*maxSpeed/d;
						}
						soundId = 2;
						playSound();
					}
				}
			}
		}
}

/**
 * Paints the court into the back buffer, using the same geometry that moveBall uses for
 * collisions.
 */
private final void drawCourt() {
	offscreen.setColor(color2);
	offscreen.fillRect(wTx,wTy,postRadius,2*hH);
	offscreen.fillRect(wTx+2*hW-postRadius,wTy,postRadius,2*hH);
	// The centre strip spans 27 pixels on each side of x 400, x 373..427.
	offscreen.fillRect(wTx+hW-fieldWidth,wTy,2*fieldWidth,2*hH);

	offscreen.setColor(color1);
  // Dark frame around the court, covering everything outside x 50..750 and y 30..470.
  offscreen.fillRect(0,0,2*(wTx+hW),wTy);
  offscreen.fillRect(0,wTy+2*hH,2*(wTx+hW),wTy);
	offscreen.fillRect(0,wTy,wTx,2*hH);
  offscreen.fillRect(wTx+2*hW,wTy,wTx,2*hH);
	// The centre posts are half discs centred at (400, 15) and (400, 485), the same centres
	// moveBall tests against.
	offscreen.fillArc(wTx+hW-postRadius,wTy-(int)(1.5*postRadius),2*postRadius,2*postRadius,180,360);
	offscreen.fillArc(wTx+hW-postRadius,wTy+2*hH-(int)(0.5*postRadius),2*postRadius,2*postRadius,0,180);
	// Dark corner squares followed by light quarter circles leave rounded corners of radius 30,
	// matching moveBall's arcs.
	offscreen.fillRect(wTx,wTy,postRadius,postRadius);
	offscreen.fillRect(wTx+2*hW-postRadius,wTy,postRadius,postRadius);
	offscreen.fillRect(wTx,wTy+2*hH-postRadius,postRadius,postRadius);
	offscreen.fillRect(wTx+2*hW-postRadius,wTy+2*hH-postRadius,postRadius,postRadius);
	offscreen.setColor(color2);
  offscreen.fillArc(wTx,wTy,2*postRadius,2*postRadius,90,90);
  offscreen.fillArc(wTx+2*hW-2*postRadius,wTy,2*postRadius,2*postRadius,0,90);
  offscreen.fillArc(wTx,wTy+2*hH-2*postRadius,2*postRadius,2*postRadius,180,90);
  offscreen.fillArc(wTx+2*hW-2*postRadius,wTy+2*hH-2*postRadius,2*postRadius,2*postRadius,270,90);
	// The centre line runs from y 45 to 455, between the posts.
	offscreen.setColor(Color.red);
  offscreen.drawLine(
		wTx+hW,wTy+(int)(0.5*postRadius),
		wTx+hW,wTy+2*hH-(int)(0.5*postRadius));
}

/**
 * Plays the clip picked by soundId only if a tick has passed since the last sound and free heap is
 * above 10000 bytes; a null clip plays nothing.
 */
private final void playSound() {
		soundGap = gameTime - lastSoundTime;
		freeMemory1 = Runtime.getRuntime().freeMemory();
		boolean boo = (soundGap >= timeStep) & (freeMemory1 > 10000);
		if (boo) {
			switch (soundId) {
				case 0:
					if (soundSl != null) {
						soundSl.play();
						// Only this clip refills silentTime, which makes run repeat it every
						// soundDelay.
						silentTime = soundDelay;
						lastSoundTime = gameTime;
						return;
					}
					break;
				case 2:
					if (soundBat != null) {
						soundBat.play();
						lastSoundTime = gameTime;
						return;
					}
					break;
				case 3:
					if (soundBase != null) {
						soundBase.play();
						lastSoundTime = gameTime;
						return;
					}
					break;
			}
		}
}


/**
 * Returns to the start screen with cleared scores and bats at home, using the same values as init
 * but keeping the opponent, the name and the loaded clips.
 */
private final void resetGame() {
  lastSoundTime = 0.0;
  soundGap = 100.0;
	screen = 0;
 	gameTime = 0.0;
 	gameState = -1;
	lastSetIndex = -1;
 	// (int)(0.866*30) + 2 gives 27.
 	fieldWidth=(int)(Math.sqrt(0.75)*postRadius) + 2;
	spareFlag = 0;
	gameState = 0;
	ballState=-1;

	setIndex=0;
	for (int i=0; i<2; i++) {
		for (int j=0; j<setCount; j++) {
			setScores[i][j]=0;
		}
	}

	// Bats start at (225, 250) and (575, 250).
	batX[0] = wTx + (int)(0.5*hW);
	batY[0] = wTy + hH;
	batX[1] = wTx + (int)(1.5*hW);
	batY[1] = wTy + hH;
	batAngle[0] = 1.5707963249999999;
	batAngle[1] = 4.7123889750000005;
	batMinX[0] = wTx + postRadius + batRadius;
	batMaxX[0] = wTx + hW - postRadius - batRadius;
	batMinX[1] = wTx + hW + postRadius + batRadius;
	batMaxX[1] = wTx + 2*hW - postRadius - batRadius;
	lastBatX1 = batX[1];
	lastBatY1 = batY[1];
	// The mouse target starts on the right bat so it does not jump at the first tick.
	mX = lastBatX1; // initial coordinates of mouse
	mY = lastBatY1;
	lastBatX0 = batX[0];
	lastBatY0 = batY[0];
}

final public boolean mouseDrag(Event evt, int x, int y) {
	// Only records the target; moveBat applies the speed limit and clamping.
	mX = x;
	mY = y;
	return(true);
}
		
/**
 * The arrow and function keys set step to -1 so they are not stored as name characters; "kK" + ch
 * equals "kK " only when the key is the space bar.
 */
final public boolean keyDown(Event evt, int key) {
		char ch=(char)key;
		int step = 1;
		switch (key) {
     	case Event.LEFT: // move the name cursor back
       	step = -1;
       	if (gameState == 0) {
					if ((screen == 1) & (nameMode == 1)) {
						// Arrows only move the cursor; the name is rebuilt below, so after typing
						// "Al" (nameIndex 1), a left arrow leaves nameIndex 0 and the name "A".
						nameIndex -= 1;
						if (nameIndex < -1) {
							nameIndex = -1;
						}
					}
       	}
       	break;
     	case Event.RIGHT: // move the name cursor forward
       	step = -1;
       	if (gameState == 0) {
					if ((screen == 1) & (nameMode == 1)) {
						nameIndex += 1;
						if (nameIndex > maxNameLength - 1) {
							nameIndex = maxNameLength - 1;
						}
					}
       	}
       	break;
     	case Event.F1: // help menu
       	step = -1;
       	if (gameState == 0) {
					screen = 1;
       	}
				// F1 ends name entry whatever the game state.
				nameMode = 0;
       	break;
     	case Event.F2: // back to start page
       	step = -1;
       	if (gameState == 0) {
					screen = 0;
     		}
       	break;
     	case Event.F3: // enter player's name
       	step = -1;
       	if ((gameState == 0) & (screen == 1)) {
					nameMode = 1;
					nameIndex = -1;
					// Clears the name; the next typed character goes into slot 0.
					playerName = "";
     		}
       	break;
    }

     if (gameState < 0) {
			boolean boo;
			// Space restarts only after serveDelay has passed since the last set ended.
			if (timeSinceServe > serveDelay) {
					String nu = "kK ";
					String dummy = "kK" + ch;
						boo = dummy.equals(nu);
						if (boo) {
							resetGame();
						}
					}
     } else if (gameState == 0) {
				String nu = "kK ";
				String dummy = "kK" + ch;
				// Space starts the match unless a name is being typed on the help screen.
				boolean boo = nu.equals(dummy) & ((nameMode != 1) | (screen != 1));
				if (boo) {
						gameState = 1;
				}
				if (screen == 1) {
					if (nameMode == 0) {
						// Digits 1 to 5 choose the opponent only on the help screen outside name
						// entry.
						if (dummy.equals("kK1")) {
        			opponent = 1;
						}
						if (dummy.equals("kK2")) {
							opponent = 2;
						}
						if (dummy.equals("kK3")) {
        			opponent = 3;
						}
						if (dummy.equals("kK4")) {
							opponent = 4;
						}
						if (dummy.equals("kK5")) {
        			opponent = 5;
						}
					} else if (nameMode == 1) {
						// A character key advances the cursor and stores the character; the clamp
						// at 11 makes any further keys overwrite the last slot.
						if (step > 0) {
  						nameIndex++;
							if (nameIndex < 0) {
								nameIndex = 0;
							}
							if (nameIndex > maxNameLength - 1) {
								nameIndex = maxNameLength - 1;
							}
							nameChars[nameIndex] = String.valueOf(ch);
	       		}
						// Rebuilt on every key in name mode, arrows included, so moving the cursor
						// shortens or lengthens the name.
						playerName = "";
						for (int i = 0; i <= nameIndex; i += 1) {
							playerName = playerName + nameChars[i];
						}
					}
				}	
	   	  if (dummy.equals("kK")) {
					screen = 1;
	   	  }
     		if (screen == 2) {
						playerName = "";
						for (int i = 0; i <= nameIndex; i += 1) {
							playerName = playerName + nameChars[i];
					}
					return true;
				}
  	  }
     	return true;
}

/**
 * Sleeps the given milliseconds; an interrupt only cuts the sleep short.
 */
public final void pause(int time) {
		try {
		 	Thread.sleep(time);
		}
		catch (InterruptedException e){
	 	}
}

/**
 * The animation loop: each tick advances the clocks, settles set ends, serves or moves the ball,
 * moves both bats, repaints, repeats the background sound and sleeps 40 ms.
 */
final public void run() {
		theDate=new Date();
		currentSecond=theDate.getSeconds();
		theDate=null;
		lastSecond=currentSecond;
		secondsElapsed = 0.0;
		setBackground(Color.gray);

		// Ends once stop clears runner or start replaces it.
		while (runner == Thread.currentThread()) { // this is our main thread
				gameTime += timeStep;
				timeSinceServe += timeStep;
				if (gameState > 0) {
					// A set ends at 7 or more points with a lead of at least 2: 7-5 ends it, 7-6
					// does not, and 8-6 does.
					boolean boo = (setScores[0][setIndex] >= winScore) | (setScores[1][setIndex] >= winScore);
					if (boo) {
							if (Math.abs(setScores[0][setIndex]-setScores[1][setIndex]) >= 2) {
								setWins[0] = 0;
								setWins[1] = 0;
								// Recounts won sets from scratch over sets 0..setIndex; tied sets
								// count for neither side.
								for (int i = 0; i <= setIndex; i += 1) {
									if (setScores[0][i] > setScores[1][i]) {
										setWins[0] += 1;
										if (setWins[0] == 3) {
											gameState = -1;
										}
									} else if (setScores[0][i] < setScores[1][i]) {
										setWins[1] += 1;
										if (setWins[1] == 3) {
											gameState = -1;
										}
									}
								}
								// Starts the banner and the pause before the next serve.
								timeSinceServe = 0;
								lastSetIndex = setIndex;
								if (gameState > 0) {
									// Moves to the next set only if the match goes on, so after
									// game over setIndex still points at the last set played.
									setIndex++;
								}
							}
						}
						boo = (ballState < 0) & (timeSinceServe > serveDelay);
						if (boo) { // serve a new ball
							// A first draw below 0.5 serves from the top post at (400, 30)
							// downward; otherwise an independent second draw of 0.5 or more serves
							// from the bottom. If neither holds, no serve happens this tick and
							// the test repeats next tick. vx is within ±10 and the vertical speed
							// is 100..300.
							if(random1.nextDouble()<0.5){
								ballState = 0;
								ballX = wTx + hW;
								ballY = wTy;
								ballVX = serveSpeed*(0.1*(random1.nextDouble()-0.5));
								ballVY = serveSpeed*(0.5+random1.nextDouble());
							} else if (random1.nextDouble()>=0.5) {
								ballState = 0;
								ballX = wTx + hW;
								ballY = wTy + 2*hH;
								ballVX = serveSpeed*(0.1*(random1.nextDouble()-0.5));
								ballVY = - serveSpeed*(0.5+random1.nextDouble());
							}
					} else if (ballState == 0) {
						// The serve flies without collisions until its centre is within y 55..445,
						// clear of the posts.
						ballX += ballVX *timeStep;
						ballY += ballVY*timeStep;
						// the ball is in play once it has passed the centre posts
						boo = (ballY>wTy+0.5*postRadius+ballRadius)&
							(ballY<wTy+2*hH-0.5*postRadius-ballRadius);
						if (boo) {
							ballState = 1;
						}
					} else if (ballState > 0) {
						moveBall();
					}
					// Both bats move every tick of a match, after the ball.
					for (int i=0; i<2; i++) {
						batIndex=i;
  					moveBat();
					}
  	  	}
				// Requested on every tick, even outside a match, so the start and game-over
				// screens animate.
				repaint();
				silentTime -= timeStep;
				if (silentTime < 0) {
					soundId=0;
					playSound();
				}

				freeMemory1 = Runtime.getRuntime().freeMemory();
				// Sleeps 40 ms, so each tick lasts 40 ms plus the time its work takes.
				pause((int)(timeStep*1000.0));
				secondsElapsed += timeStep;
				theDate = new Date();
				currentSecond = theDate.getSeconds();
				theDate = null;
				// soundDelay becomes (soundDelay + secondsElapsed/60)/2: from 0.8 with 60 elapsed
				// it becomes 0.9.
				boolean boo=(currentSecond == lastSecond) & (secondsElapsed > 10);
				if (boo) {
 	 					soundDelay += secondsElapsed/60;
	 	 				soundDelay /= 2.0;
	 	 				secondsElapsed = 0;
				}
		}
}

public void stop() {
		// Clearing runner makes the loop in run stop after its current tick.
		if (runner != null)
				runner=null;
}

public void start() {
		// Starts a new thread only when none is running.
		if (runner == null) {
				runner = new Thread(this);
	 			runner.start();
		}
}

public void init() {
		// The back buffer is the applet's size when init runs.
		offscreenImg = createImage(size().width, size().height);
		offscreen=offscreenImg.getGraphics();

		soundSl = getAudioClip(getCodeBase(), "sl.au");
		soundBat = getAudioClip(getCodeBase(), "bat.au");
		soundBase = getAudioClip(getCodeBase(), "base.au");
  	lastSoundTime = 0.0;
  	soundGap = 100.0;
		screen = 0;
 		gameTime = 0.0;
 		gameState = -1;
		lastSetIndex = -1;
 		fieldWidth=(int)(Math.sqrt(0.75)*postRadius) + 2;
		spareFlag = 0;
		gameState = 0;
		ballState=-1;
		setIndex=0;
		opponent = 3;
		// Default name; nameIndex starts at 0, but playerName already holds the full default.
		nameChars[0] = "N";
		nameChars[1] = "e";
		nameChars[2] = "w";
		nameChars[3] = " ";
		nameChars[4] = "C";
		nameChars[5] = "o";
		nameChars[6] = "m";
		nameChars[7] = "e";
		nameChars[8] = "r";
		nameIndex = 0;
		for (int i = 9; i < maxNameLength; i += 1) {
			nameChars[i] = "";
		}
		for (int i=0; i<2; i++) {
			for (int j=0; j<setCount; j++) {
				setScores[i][j]=0;
			}
		}

	 	batX[0] = wTx + (int)(0.5*hW);
    batY[0] = wTy + hH;
    batX[1] = wTx + (int)(1.5*hW);
    batY[1] = wTy + hH;
    batAngle[0] = 1.5707963249999999;
    batAngle[1] = 4.7123889750000005;
    batMinX[0] = wTx + postRadius + batRadius;
    batMaxX[0] = wTx + hW - postRadius - batRadius;
    batMinX[1] = wTx + hW + postRadius + batRadius;
    batMaxX[1] = wTx + 2*hW - postRadius - batRadius;
 // initial coordinates of mouse
    lastBatX1 = batX[1];
    lastBatY1 = batY[1];
    mX = lastBatX1;
    mY = lastBatY1;
    lastBatX0 = batX[0];
    lastBatY0 = batY[0];
		// Asks for keyboard focus so that keyDown receives the keys.
		this.requestFocus();
}

}
