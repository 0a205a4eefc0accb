/*
 * Runs a one-screen tree-chopping game on libGDX. A column of trunk segments scrolls down onto a
 * fixed root, and the player stands on the left or right of it. Each cut removes the lowest
 * segment above the root, throws it off as a spinning sprite and scores a point. render calls
 * updateWorld and then drawWorld; updateWorld scrolls and recycles segments, sends input to
 * touch_space and checks branches against the player's side. create must run first, because it
 * builds the segment array that resetWorld and every later frame reuse.
 */
package com.rallanix.game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class Rallanix extends ApplicationAdapter {
	/**
	 * Size of the virtual world seen through camera; all scene coordinates and the off-screen test
	 * in TrunkSprite.update use it.
	 */
	private static final int HEIGHT = 800;
	private static final int WIDTH = 480;

	private static final float thrust_speed = 300;      // distance per sec
	private static final float thrust_angle = 0.2f;     // 0: horizontal, 1: straight up
	private static final float thrust_gravity = -400;   // gravity applying to thrust
	private static final float thrust_rotate_vel = 0.5f;    // rotating velocity

	/**
	 * Start goes to Running on the first input, Running goes to GameOver when a branch reaches the
	 * player's side, and GameOver returns to Start only on a tap inside startArea.
	 */
	enum GameState {
		Start,
		Running,
		GameOver
	}
	GameState gameState = GameState.Start;

	OrthographicCamera camera;
	OrthographicCamera uiCamera;
	SpriteBatch batch;
	BitmapFont font;
	Rectangle startArea;
	ShapeRenderer shapeRenderer;

	/**
	 * Grows by the frame time until the space key fires, then drops to zero, so holding space cuts
	 * at most once per 0.1 s.
	 */
	float keyPressedTime = 0;          // record time of key pressed to enforce repeating delay

	// Image resources
	Texture background;
	Texture tree_root;
	Texture tree_trunk;
	TextureRegion tree_trunk2;
	Texture tree_branch;
	TextureRegion tree_branchRight;
	TextureRegion tree_branchLeft;

	Texture logo;
	Texture left;
	Rectangle leftArea;
	Texture right;
	Rectangle rightArea;

	/**
	 * Bottom-left corner of the root; trunks, player and touch areas are all placed relative to
	 * it.
	 */
	Vector2 tree_position = new Vector2();
	Texture ground;

	Animation<TextureRegion> rallanix;
	Animation<TextureRegion> rallanixRight;
	Vector2 man_position = new Vector2();
	boolean cutting_tree = false;
	float elapsedTime = 0;

	int trunk_num = 0;
	float column_HEIGHT;
	/**
	 * Ring of segments: a segment that scrolls below the root is moved up by column_HEIGHT, so
	 * index order wraps from the last segment back to the first.
	 */
	Trunk[] trunks;

	static class Trunk {
		Vector2 position = new Vector2();
		/**
		 * 0 means no branch, 1 a branch on the left, 2 a branch on the right, as drawn in
		 * draw_trunks.
		 */
		int branchLR = 0;
		boolean cutted = false;

		public Trunk(float x, float y, int LR) {
			position.x = x;
			position.y = y;
			random(LR);
		}

		/**
		 * Rolls 0, 1 or 2, then clears the branch if the segment below (LR) has one on the
		 * opposite side. For example, LR=1 and a roll of 2 give 0, while LR=1 and a roll of 1 stay
		 * 1, so the player always has a free side.
		 */
		public void random(int LR) {
			branchLR = MathUtils.random(0, 2);
			if (LR > 0 && branchLR > 0 && LR != branchLR) branchLR = 0;
			cutted = false;
		}
	}

	int score = 0;
	/**
	 * Pixels per second; negative, so the column moves down all the time, in every game state.
	 */
	float trunkVelocity = -120;

	static class TrunkSprite {
		private static final float GRAVITY = -20;
		Sprite sprite;
		Vector2 velocity = new Vector2();
		Vector2 gravity = new Vector2();
		float rotation = 0;
		float rotate_vel = 0.5f;
		boolean left = true;

		public TrunkSprite(TextureRegion image, float x, float y, float thrust_speed, float thrust_angle, float rotate_vel, boolean left) {
			sprite = new Sprite(image);
			set(x, y, thrust_speed, thrust_angle, rotate_vel, left);
		}

		/**
		 * Turns speed and angle into a launch velocity. With angle 0.2 the radian is 0.2·π/2 ≈
		 * 0.314 (18°); when left it becomes π−0.314, so speed 300 gives about (−285, 93). Gravity
		 * comes from the outer thrust_gravity (−400), not from GRAVITY.
		 */
		public void set(float x, float y, float thrust_speed, float thrust_angle, float rotate_vel, boolean left) {
			this.left = left;
			sprite.setPosition(x, y);
			float radian = thrust_angle * (float) Math.PI / 2.0f;
			if (left) radian = MathUtils.PI - radian;
			velocity.set(MathUtils.cos(radian) * thrust_speed, MathUtils.sin(radian) * thrust_speed);
			gravity.set(0f, thrust_gravity);
			this.rotate_vel = rotate_vel;
		}

		public void set_rotation(float rotation, float rotate_vel) {
			this.rotation = rotation;
			this.rotate_vel = rotate_vel;
		}

		// return true if out of screen
		public boolean update(float deltaTime) {
			sprite.setPosition(sprite.getX() + velocity.x * deltaTime, sprite.getY() + velocity.y * deltaTime);
			sprite.setRotation(sprite.getRotation() + rotate_vel);
			velocity.mulAdd(gravity, deltaTime);
			return sprite.getX() < 0 || sprite.getX() > WIDTH || sprite.getY() < 0 || sprite.getY() > HEIGHT;
		}
	}

	Array<TrunkSprite> trunkSprites = new Array<TrunkSprite>();

	@Override
	public void create () {
		camera = new OrthographicCamera();
		camera.setToOrtho(false, WIDTH, HEIGHT);

		uiCamera = new OrthographicCamera();
		// The UI camera uses real screen pixels, so text placement does not depend on the 480×800
		// world.
		uiCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		uiCamera.update();
		batch = new SpriteBatch();
		font = new BitmapFont();
		font.getData().setScale(2);

		shapeRenderer = new ShapeRenderer();

		logo = new Texture(Gdx.files.internal("logo.png"));
		background = new Texture(Gdx.files.internal("background.png"));

		ground = new Texture(Gdx.files.internal("ground.png"));
		tree_root = new Texture(Gdx.files.internal("tree_root.png"));
		tree_trunk = new Texture(Gdx.files.internal("trunk.png"));
		tree_branch = new Texture(Gdx.files.internal("branch.png"));
		tree_trunk2 = new TextureRegion(tree_trunk);
		tree_branchRight = new TextureRegion(new Texture(Gdx.files.internal("trunk_branch.png")));
		tree_branchLeft = new TextureRegion(tree_branchRight);
		tree_branchLeft.flip(true, false);

		Texture rallanixImage = new Texture("rallanix.png");
		// rallanix.png holds two frames side by side in one row. The right-facing animation uses
		// flipped copies of the same frames.
		TextureRegion[][] splitFrames = TextureRegion.split(rallanixImage, rallanixImage.getWidth() / 2, rallanixImage.getHeight() / 1);
		// Both animations have two frames at 0.05 s, so one full loop takes 0.1 s, the length of a
		// cut in draw_rallanix.
		TextureRegion[] animationFrames = new TextureRegion[2 * 1];
		int index = 0;
		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < 2; j++) {
				animationFrames[index++] = splitFrames[i][j];
			}
		}
		rallanix = new Animation(0.05f, animationFrames);
		rallanix.setPlayMode(Animation.PlayMode.LOOP);

		TextureRegion[] animationFramesR = new TextureRegion[2 * 1];
		index = 0;
		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < 2; j++) {
				TextureRegion texture = new TextureRegion(splitFrames[i][j]);
				texture.flip(true, false);
				animationFramesR[index++] = texture;
			}
		}
		rallanixRight = new Animation(0.05f, animationFramesR);
		rallanixRight.setPlayMode(Animation.PlayMode.LOOP);

		left = new Texture(Gdx.files.internal("left.png"));
		right = new Texture(Gdx.files.internal("right.png"));

		tree_position.x = ground.getWidth() / 2 - tree_root.getWidth() / 2;
		tree_position.y = ground.getHeight() / 2;

		// Centres the trunk on the root; the trunks then stack upward starting at the root's top
		// edge.
		float x = tree_position.x + (tree_root.getWidth() - tree_trunk.getWidth()) / 2 - 0.5f;
		float y = tree_position.y + tree_root.getHeight();
		score = 0;
		// The cast applies to (HEIGHT - y) before the integer division. For example, y = 100 with
		// 100-pixel trunks gives 700/100 + 2 = 9 segments, which leaves spares above the screen so
		// no gap appears while segments wrap.
		trunk_num = (int) (HEIGHT - y) / tree_trunk.getHeight() + 2;
		trunks = new Trunk[trunk_num];
		int LR = 0;
		for (int i = 0; i < trunk_num; i++) {
			trunks[i] = new Trunk(x, y, LR);
			LR = trunks[i].branchLR;
			y += tree_trunk.getHeight();
		}
		// Height of the whole ring; adding it to a segment that left the bottom places that
		// segment directly above the current top one.
		column_HEIGHT = trunk_num * tree_trunk.getHeight();

		int areaWidth = 100;
		int areaHeight = 60;

		leftArea = new Rectangle(tree_position.x - areaWidth, tree_position.y - 80, areaWidth, areaHeight);
		rightArea = new Rectangle(tree_position.x + tree_root.getWidth() + 20, tree_position.y - 80, areaWidth, areaHeight);
		startArea = new Rectangle(tree_position.x + 25, tree_position.y - 80, 100, 100);

		// Places the player 10 pixels below the root's base; the branch check in updateWorld
		// measures from this height.
		man_position.y = tree_position.y - 10;

		resetWorld();
	}

	/**
	 * Restores positions and branches without making new objects, since the segment count is fixed
	 * in create.
	 */
	private void resetWorld() {
		score = 0;
		man_position.x = leftArea.x;
		trunkSprites.clear();
		float y = tree_position.y + tree_root.getHeight();
		for (int i = 0; i < trunk_num; i++) {
			trunks[i].position.y = y;
			y += tree_trunk.getHeight();
		}
		int LR = 0;
		for (int i = 0; i < trunk_num; i++) {
			trunks[i].random(LR);
			LR = trunks[i].branchLR;

			// The player restarts on the left, so the lowest three segments get a right branch
			// instead of a left one; the next roll then follows the rule from this changed value.
			if (i <= 2 && LR == 1) {
				trunks[i].branchLR = 2;
				LR = trunks[i].branchLR;
			}
		}
		// When segment 0 later wraps, it lands above the last segment, so this check keeps the
		// no-opposite-branch rule across that seam.
		if (trunks[0].branchLR > 0 && trunks[trunk_num - 1].branchLR > 0 && trunks[0].branchLR != trunks[trunk_num - 1].branchLR) {
			trunks[0].branchLR = 0;
		}
	}

	@Override
	public void render () {
		Gdx.gl.glClearColor(1, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		updateWorld();
		drawWorld();
	}

	/**
	 * space is true for the keyboard and false for a touch. A touch can switch sides through
	 * leftArea or rightArea, or cut when it lands on the player's frame. Moving from Start to
	 * Running happens first, so the same input can already cut.
	 */
	private void touch_space(boolean space) {
		if (gameState == GameState.Start) {
			gameState = GameState.Running;
		}
		if (gameState == GameState.Running) {
			boolean cutting = space;
			if (!space) {
				Vector3 touchPos = new Vector3();
				touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPos);
				if (leftArea.contains(touchPos.x, touchPos.y)) {
					if (man_position.x > tree_position.x) {
						man_position.x = leftArea.x;
					}
				}
				else if (rightArea.contains(touchPos.x, touchPos.y)) {
					if (man_position.x < tree_position.x) {
						man_position.x = rightArea.x;
					}
				}
				else {
					Rectangle rect = new Rectangle(man_position.x, man_position.y, rallanix.getKeyFrame(0).getRegionWidth(), rallanix.getKeyFrame(0).getRegionHeight());
					if (rect.contains(touchPos.x, touchPos.y)) {
						cutting = true;
					}
				}

			}
			if (cutting) {
				cutting_tree = true;
				float rotate_vel = thrust_rotate_vel;
				boolean left = true;
				// On the right side the thrown segment spins the other way and flies right,
				// because set flips the angle only when left is true.
				if (man_position.x > tree_position.x) {
					rotate_vel = -rotate_vel;
					left = false;
				}
				int index = bottom_Trunk();					// cut the bottom trunk
				if (index >= 0) {
					Trunk trunk = trunks[index];
					// Refuses the cut when the lowest remaining segment is still more than one
					// trunk height above the root's top, that is, when it has not scrolled down
					// yet.
					if (trunk.position.y > tree_position.y + tree_root.getHeight() + tree_trunk.getHeight()) {
						index = -1;
					}
					if (index >= 0) {
						trunk.cutted = true;
						TextureRegion textureRegion = tree_trunk2;
						if (trunk.branchLR == 1) {
							textureRegion = tree_branchLeft;
						}
						if (trunk.branchLR == 2) {
							textureRegion = tree_branchRight;
						}
						// The segment stays in the ring, marked cutted, and keeps scrolling; the
						// flying sprite is a separate copy that starts at the root's top.
						trunkSprites.add(new TrunkSprite(textureRegion, tree_position.x, tree_position.y + tree_root.getHeight(), thrust_speed, thrust_angle, rotate_vel, left));
						score++;
					}
				}
			}
		}
		if (gameState == GameState.GameOver) {
			// Restart listens only to touches; space is ignored here.
			if (!space) {
				Vector3 touchPos = new Vector3();
				touchPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPos);
				if (startArea.contains(touchPos.x, touchPos.y)) {
					gameState = GameState.Start;
					resetWorld();
				}
			}
		}
	}

	/**
	 * Returns the lowest uncut segment whose top is still above the root's top edge, or −1 if
	 * there is none.
	 */
	private int bottom_Trunk() {
		int index = -1;
		float y = HEIGHT;
		for (int i = 0; i < trunk_num; i++) {
			if (!trunks[i].cutted && trunks[i].position.y < y && trunks[i].position.y + tree_trunk.getHeight() > tree_position.y + tree_root.getHeight()) {
				y = trunks[i].position.y;
				index = i;
			}
		}
		return index;
	}

	private void updateWorld() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		for (int i = 0; i < trunk_num; i++) {
			trunks[i].position.y += trunkVelocity * deltaTime;
			if (trunks[i].position.y + tree_trunk.getHeight() < tree_position.y + tree_root.getHeight()) {
				trunks[i].position.y += column_HEIGHT;
				// For example, with 9 segments, i=0 gives k=8.
				int k = ((i - 1) + trunk_num) % trunk_num;					// pick the trunk right below this one's new place
				trunks[i].random(trunks[k].branchLR);
			}
		}
		if (Gdx.input.justTouched()) {
			touch_space(false);
		}
		else if (Gdx.input.isKeyPressed(Input.Keys.SPACE) && keyPressedTime > 0.1) {
			touch_space(true);
			keyPressedTime = 0;
		}
		else {
			keyPressedTime += deltaTime;
		}

		if (gameState != GameState.Start && gameState != GameState.GameOver) {
			Iterator<TrunkSprite> iter = trunkSprites.iterator();
			while (iter.hasNext()) {
				TrunkSprite trunkSprite = iter.next();
				if (trunkSprite.update(deltaTime)) {
					iter.remove();
				}
			}
			for (int i = 0; i < trunk_num; i++) {
				Trunk trunk = trunks[i];
				if (trunk.branchLR != 0) {
					// Game over happens when a branched segment's bottom is at or below the top of
					// the player's frame and the branch is on his side: 1 with the player left of
					// the root, 2 with him right of it.
					if (!(trunk.position.y > man_position.y + rallanix.getKeyFrame(0).getRegionHeight())) {
						if (trunk.branchLR == 1 && man_position.x < tree_position.x || trunk.branchLR == 2 && man_position.x > tree_position.x) {
							gameState = GameState.GameOver;
						}
					}
				}
			}
		}
	}

	private void drawWorld() {
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		batch.begin();
		// Background, ground, trunks, root, sprites, player and buttons are drawn in this order,
		// so each layer covers the ones before it.
		batch.draw(background, 0, 55);
		batch.draw(ground, 0, 0);

		draw_trunks();
		batch.draw(tree_root, tree_position.x, tree_position.y);

		if (gameState == GameState.Running){
			draw_trunkSprite();
		}
		draw_rallanix();
		if (gameState != GameState.Running) {
			batch.draw(logo, startArea.x, startArea.y, 100, 100);
		}
		batch.draw(left, leftArea.x, leftArea.y, 100, 60);
		batch.draw(right, rightArea.x, rightArea.y, 100, 60);

		batch.end();

		batch.setProjectionMatrix(uiCamera.combined);
		batch.begin();
		if (gameState == GameState.Start){
			// Text x offsets are rough half-widths that centre each message horizontally on the
			// screen.
			font.draw(batch, "Tap anywhere to begin!", Gdx.graphics.getWidth() / 2 - 120, 50);
		}
		if (gameState == GameState.GameOver) {
			font.draw(batch, "Game Over!", Gdx.graphics.getWidth() / 2 - 90, 50);
		}
		if (gameState == GameState.GameOver || gameState == GameState.Running) {
			font.draw(batch, "" + score, 30, Gdx.graphics.getHeight() - 40);
		}
		batch.end();
	}

	private void draw_rallanix() {
		// After a cut the animation plays until its own timer passes 0.1 s; otherwise the first
		// frame is shown, with the frames flipped when the player is right of the root.
		if (cutting_tree) {
			elapsedTime += Gdx.graphics.getDeltaTime();
			if (man_position.x < tree_position.x) {
				batch.draw(rallanix.getKeyFrame(elapsedTime), man_position.x, man_position.y);
			}
			else {
				batch.draw(rallanixRight.getKeyFrame(elapsedTime), man_position.x, man_position.y);
			}
			if (elapsedTime > 0.1f) {
				cutting_tree = false;
				elapsedTime = 0;
			}
		}
		else {
			elapsedTime = 0;
			if (man_position.x < tree_position.x) {
				batch.draw(rallanix.getKeyFrame(0), man_position.x, man_position.y);
			} else {
				batch.draw(rallanixRight.getKeyFrame(0), man_position.x, man_position.y);
			}
		}

	}

	// skip drawing cut trunks that have dropped below the root
	private void draw_trunks() {
		for (int i = 0; i < trunk_num; i++) {
			if (!trunks[i].cutted || !(trunks[i].position.y < tree_position.y + tree_root.getHeight())) {
				batch.draw(tree_trunk, trunks[i].position.x, trunks[i].position.y);
				if (trunks[i].branchLR == 1) {
					// The left branch is shifted left by the width of branch.png, while the right
					// branch is drawn straight from that texture at the trunk's right edge.
					batch.draw(tree_branchLeft, trunks[i].position.x - tree_branch.getWidth(), trunks[i].position.y);
				} else if (trunks[i].branchLR == 2) {
					batch.draw(tree_branch, trunks[i].position.x + tree_trunk.getWidth(), trunks[i].position.y);
				}
			}
		}
	}

	private void draw_trunkSprite() {
		for (TrunkSprite trunkSprite: trunkSprites) {
			trunkSprite.sprite.draw(batch);
		}
	}

	@Override
	public void dispose () {
		background.dispose();
		ground.dispose();
		tree_root.dispose();
		tree_trunk.dispose();
		tree_branch.dispose();
		// trunk_branch.png and the player's sheet have no fields of their own, so they are reached
		// through their regions; both player animations share the one sheet texture.
		tree_branchRight.getTexture().dispose();
		rallanix.getKeyFrames()[0].getTexture().dispose();
		logo.dispose();
		left.dispose();
		right.dispose();
		shapeRenderer.dispose();
		batch.dispose();
		font.dispose();
	}
}
