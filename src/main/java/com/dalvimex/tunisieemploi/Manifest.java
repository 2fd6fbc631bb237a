package com.dalvimex.tunisieemploi;

public final class Manifest {
	/**
	 * Custom permission names this package declares; C2D_MESSAGE is the only one here.
	 */
	public static final class permission {
		/**
		 * Permission to access Google Push service.
		 * 
		 */
		public static final String C2D_MESSAGE = "com.dalvimex.tunisieemploi.permission.C2D_MESSAGE";
	}
}
