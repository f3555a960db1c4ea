/*
 * Empty marker interface implemented by AbstractPackageSend, and so by each sender.
 */
package com.gallalia.gk.io.socket;

public interface IPackageSend {

}
