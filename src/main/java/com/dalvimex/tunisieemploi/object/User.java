/*
 * Holds what every signed-in account shares: id, contact text, logo and the alert settings
 * (métiers, régions, offre or demande). Subclasses pass every field once to the protected
 * constructor, which turns null text into "" through orEmpty. Afterwards only the logo, the two
 * settings lists and offre_demande can change, through their setters.
 */
package com.dalvimex.tunisieemploi.object;

import java.util.ArrayList;

/**
 * The connected account, a Candidate or an Enterprise. Text fields are never null: a missing one
 * is "", since the screens trim and compare them. The logo is a file name, or null/"" for none.
 */
public abstract class User {
	private int id;
	private String email;
	private String tel;
	private ArrayList<DataReglage> listReglageMetiers;
	private ArrayList<DataReglage> listReglageRegions;
	private int offre_demande;
	private String adresse;
	private String logo;

	protected User(int id, String email, String tel, ArrayList<DataReglage> listReglageMetiers,
			ArrayList<DataReglage> listReglageRegions, int offre_demande, String adresse, String logo) {
		this.id = id;
		this.email = orEmpty(email);
		this.tel = orEmpty(tel);
		// The lists are stored as given, not copied, so later changes made by the caller show
		// through the getters.
		this.listReglageMetiers = listReglageMetiers;
		this.listReglageRegions = listReglageRegions;
		this.offre_demande = offre_demande;
		this.adresse = orEmpty(adresse);
		// Unlike the text fields, the logo is stored as given, null included.
		this.logo = logo;
	}

	/**
	 * Package-visible so other classes in this package can apply the same rule: orEmpty(null) is
	 * "" and orEmpty("a") is "a".
	 */
	static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	public int getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getTel() {
		return tel;
	}

	public String getAdresse() {
		return adresse;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * Not normalised: null and "" both mean no logo, so readers must check for both.
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/** The kind of ads the alerts follow: 2 for demandes, otherwise offres. */
	public int getOffre_demande() {
		return offre_demande;
	}

	public void setOffre_demande(int offre_demande) {
		this.offre_demande = offre_demande;
	}

	/** The métiers the alerts follow; may be null. */
	public ArrayList<DataReglage> getListReglageMetiers() {
		return listReglageMetiers;
	}

	public void setListReglageMetiers(ArrayList<DataReglage> listReglageMetiers) {
		this.listReglageMetiers = listReglageMetiers;
	}

	/** The régions the alerts follow; may be null. */
	public ArrayList<DataReglage> getListReglageRegions() {
		return listReglageRegions;
	}

	public void setListReglageRegions(ArrayList<DataReglage> listReglageRegions) {
		this.listReglageRegions = listReglageRegions;
	}
}
