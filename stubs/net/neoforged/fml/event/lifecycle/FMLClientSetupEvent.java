// Stand-in for FML's FMLClientSetupEvent (net.neoforged.fml.event.lifecycle): client-side setup.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
