package com.obronix.common.baselibcomponent.util;

/** Marks a class whose members are read by reflection (Gson models) and must keep their names. */
public interface ProguardKeep {
}
