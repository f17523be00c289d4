package com.initech.eam.api;

import java.util.ArrayList;

/* Replacement of the SSO/EAM client class, written from SSOApiManager's calls (stubs/, see README). */
public class NXAccountSet extends ArrayList {
}
