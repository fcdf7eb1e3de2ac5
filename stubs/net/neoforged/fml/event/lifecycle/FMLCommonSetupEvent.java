// Stand-in for FML's FMLCommonSetupEvent (net.neoforged.fml.event.lifecycle): setup on both sides.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
