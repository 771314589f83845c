package com.raldalin.sdk;

/**
 * The Rojo payment library's main class; RojoLog logs its failures under this class's name.
 */
public class RaldaLin {
}
