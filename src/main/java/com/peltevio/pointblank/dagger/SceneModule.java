package com.peltevio.pointblank.dagger;

/**
 * Module of the scene component; it provides nothing of its own.
 */
@PerScene
public class SceneModule {
}
