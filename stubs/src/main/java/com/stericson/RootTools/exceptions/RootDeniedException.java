// Stand-in for the RootTools library (com.stericson.RootTools), which no registry serves.
package com.stericson.RootTools.exceptions;

/** Thrown when the shell cannot get root rights. */
public class RootDeniedException extends Exception {
}
