/*
 * Holds two uniform handles and a flag recording whether they were looked up.
 */
package com.zenvovan.flashlight.client;

import com.mojang.blaze3d.shaders.Uniform;

public final class OmegaEntityUniformRefs {
   public Uniform invRot;
   public Uniform flashOn;
   public boolean resolved;
}
