/*
 * Mutable holder for an animation's start and end offsets, velocity, friction and progress.
 */
package app.remote.ui;

import app.motion.ItemOffset;

import app.motion.AnimationState;

public final class TransitionState implements AnimationState {
   public ItemOffset endPoint;
   public float friction;
   public ItemOffset startPoint;
   public float velocity;
   public float progress;
}
