package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import main.Game;

/**
 * Shows three teammate sprites with speech bubbles. It cycles each sprite between an idle
 * animation and short talk animations on a tick-driven timer. Sprites and bubbles are placed once
 * in the constructor, with each bubble offset from its sprite's screen position. showBubble starts
 * a talk sequence and loads the text image, update counts the timers down and returns a sprite to
 * idle, and drawBubbles paints bubbles only while a talk sequence is active.
 */
public final class TalkBubble {

    private AnimatedSprite[] sprites;
    private int threshold;
    private int tickCounter;
    private int[] timers;
    private Sprite[] contentSprites;
    private Sprite[] bubbles;
    private Graphics graphics;
    private Game game;
    private int x;
    private int y;
    
    public TalkBubble(Game game, int x, int y) {
    	this.threshold = 200;
    	this.game = game;
    	this.graphics = game.graphics;
    	this.x = x;
    	this.y = y;
    	this.sprites = new AnimatedSprite[3];
    	this.timers = new int[3];
    	this.contentSprites = new Sprite[3];
    	this.bubbles = new Sprite[3];
    	// Resource names use the character id plus one, so id 0 loads "p_01". The third teammate
    	// uses the "_left" variant.
    	this.sprites[0] = AnimatedSprite.loadSprite("p_0" + (Game.characterIds[0] + 1), "/newsprite/");
    	this.sprites[0].setPosition(this.x + 60, this.y + 190);
    	this.sprites[1] = AnimatedSprite.loadSprite("p_0" + (Game.characterIds[1] + 1), "/newsprite/");
    	this.sprites[1].setPosition(this.x + 92, this.y + 70);
    	this.sprites[2] = AnimatedSprite.loadSprite("p_0" + (Game.characterIds[2] + 1) + "_left", "/newsprite/");
    	this.sprites[2].setPosition(this.x + 60, this.y - 55);
    	this.bubbles[0] = game.sprites.loadSprite("/talk/bubble_right.png");
    	// Bubble positions are taken once from each sprite's current step offset and do not follow
    	// later offset changes.
    	this.bubbles[0].setPosition(this.sprites[0].getScreenX() + 130, this.sprites[0].getScreenY() + 10);
    	this.bubbles[1] = game.sprites.loadSprite("/talk/bubble_top.png");
    	this.bubbles[1].setPosition(this.sprites[1].getScreenX() + 30, this.sprites[1].getScreenY() + 30);
    	this.bubbles[2] = game.sprites.loadSprite("/talk/bubble_left.png");
    	this.bubbles[2].setPosition(this.sprites[2].getScreenX() + 130, this.sprites[2].getScreenY() + 60);
    }
    
    /**
     * Takes at most one step per call, even if several thresholds have built up. For example,
     * ticks of 150 and 150 give 300, one step is taken and 100 is carried over. A sprite whose
     * timer has run out is returned to idle instead of stepping.
     */
    public final void update(int ticks) {
    	this.tickCounter += ticks;
    	if (this.tickCounter > this.threshold) {
    		for (int i = 0; i < 3; ++i) {
    			if (this.timers[i] > 0) {
    				this.sprites[i].advanceFrame();
    				// Timers count in ticks, 200 per step. A talk timer of 1500 lasts 8 steps, and
    				// 2499 lasts 13.
    				this.timers[i] -= this.threshold;
    			} else {
    				this.setSpriteState(i, 0);
    			}
    		}
    		this.tickCounter -= this.threshold;
    	}
    }
    
    /**
     * Math.abs(nextInt() % n) gives 0..n-1. State 0 is idle: sequence 0 to 8 with a timer of 2500
     * to 3499. States 1 to 4 choose from two talk sequences each (11-12, 13-14, 16-17, 18-19) and
     * leave the timer to the caller. An id outside 0..2 is ignored.
     */
    private void setSpriteState(int id, int state) {
    	if (id < 0 || id > 2) {
    		return;
    	}
    	switch (state) {
    	case 0: 
    		this.timers[id] = 2500 + Math.abs(Game.random.nextInt() % 1000);
    		this.sprites[id].setSequence(Math.abs(Game.random.nextInt() % 9));
    		break;
    	case 1: 
    		this.sprites[id].setSequence(11 + Math.abs(Game.random.nextInt() % 2));
    		break;
    	case 2:
    		this.sprites[id].setSequence(13 + Math.abs(Game.random.nextInt() % 2));
    		break;
    	case 3:
    		this.sprites[id].setSequence(16 + Math.abs(Game.random.nextInt() % 2));
    		break;
    	case 4:
    		this.sprites[id].setSequence(18 + Math.abs(Game.random.nextInt() % 2));
    		break;
    	}
    }
    
    public final void drawSprites() {
    	for (int i = 0; i < 3; ++i) {
    		this.sprites[i].draw(this.graphics);
    	}
    }
    
    public final void drawBubbles() {
    	for (int i = 0; i < 3; ++i) {
    		// Idle sequences are 0 to 8, so an index above 10 means a talk state set by
    		// showBubble, which also loads contentSprites for that id.
    		if (this.sprites[i].sequenceIndex > 10) {
    			this.bubbles[i].paint(this.graphics);
    			this.contentSprites[i].paint(this.graphics);
    		}
    	}	
    }
    
    /**
     * @param id 3個隊友之一
     * @param signal 對話種類，1到5
     */
    public final void showBubble(int id, int signal) {
    	if (id < 0 || id > 2) {
    		return;
    	}
    	// Signals 1 to 5 each pick a sprite state and a text image. Signals 1 to 3 pick a random
    	// numbered image from the wait, tu and be_tued sets, with 20, 17 and 16 choices. Signals 4
    	// and 5 load the character's own words1 or words2 image.
    	if (signal == 1) {
    		this.setSpriteState(id, 3);
    		this.contentSprites[id] = this.game.sprites.loadSprite("/talk/wait_words" + Math.abs(Game.random.nextInt() % 20) + ".png");
    	} else if (signal == 2) {
    		this.setSpriteState(id, 1);
    		this.contentSprites[id] = this.game.sprites.loadSprite("/talk/tu_words" + Math.abs(Game.random.nextInt() % 17) + ".png");
    	} else if (signal == 3) {
    		this.setSpriteState(id, 3);
    		this.contentSprites[id] = this.game.sprites.loadSprite("/talk/be_tued_words" + Math.abs(Game.random.nextInt() % 16) + ".png");
    	} else if (signal == 4) {
    		this.setSpriteState(id, 2);
    		this.contentSprites[id] = this.game.sprites.loadSprite("/talk/man" + (Game.characterIds[id] + 1) + "words1" + ".png");
    	} else if (signal == 5) {
    		this.setSpriteState(id, 2);
    		this.contentSprites[id] = this.game.sprites.loadSprite("/talk/man" + (Game.characterIds[id] + 1) + "words2" + ".png");
    	}
    	// The talk animation lasts 1500 to 2499 ticks, after which update returns the sprite to
    	// idle and hides its bubble.
    	this.timers[id] = 1500 + Math.abs(Game.random.nextInt() % 1000);
    	// The text sits 13 pixels right of and 5 pixels below the bubble's top-left corner.
    	this.contentSprites[id].setPosition(this.bubbles[id].getX() + 13, this.bubbles[id].getY() + 5);
    }
}
