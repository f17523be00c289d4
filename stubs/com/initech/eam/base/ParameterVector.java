package com.initech.eam.base;

import java.util.Vector;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class ParameterVector extends Vector {
}
