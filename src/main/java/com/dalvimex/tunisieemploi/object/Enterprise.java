/*
 * Extends User with a company's nom commercial, fax, site and secteur métier. The three text
 * fields pass through orEmpty, inherited from User. The Metier row is stored as given.
 */
package com.dalvimex.tunisieemploi.object;

import java.util.ArrayList;

/**
 * A company that publishes offres; its métier (the "secteur") may be null.
 */
public class Enterprise extends User {
	private String nom_commercial;
	private String fax;
	private String siteWeb;
	private Metier metier;

	public Enterprise(int id, String email, String tel, ArrayList<DataReglage> listReglageMetiers,
			ArrayList<DataReglage> listReglageRegions, int offre_demande, String adresse, String logo,
			String nom_commercial, String fax, String siteWeb, Metier metier) {
		super(id, email, tel, listReglageMetiers, listReglageRegions, offre_demande, adresse, logo);
		this.nom_commercial = orEmpty(nom_commercial);
		this.fax = orEmpty(fax);
		this.siteWeb = orEmpty(siteWeb);
		// A whole Metier row, not an id; getMetier returns it unchanged, null included.
		this.metier = metier;
	}

	public String getNom_commercial() {
		return nom_commercial;
	}

	public String getFax() {
		return fax;
	}

	public String getSiteWeb() {
		return siteWeb;
	}

	public Metier getMetier() {
		return metier;
	}
}
