// Stand-in for FML's IExtensionPoint (net.neoforged.fml): marks a type a mod can register on its container.
package net.neoforged.fml;

public interface IExtensionPoint {
}
