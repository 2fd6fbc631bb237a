/*
 * Extends User with a candidate's two names and their Experience and Niveau rows. The names pass
 * through orEmpty, inherited from User. The rows are stored as given, so they can be null.
 */
package com.dalvimex.tunisieemploi.object;

import java.util.ArrayList;

/**
 * A job seeker. The profile shows first_name as "Nom" and last_name as "Prénom"; experience and
 * niveau may be null.
 */
public class Candidate extends User {
	private String first_name;
	private String last_name;
	private Experience experience;
	private Niveau niveau;

	public Candidate(int id, String email, String tel, ArrayList<DataReglage> listReglageMetiers,
			ArrayList<DataReglage> listReglageRegions, int offre_demande, String adresse, String logo,
			String first_name, String last_name, Experience experience, Niveau niveau) {
		// The shared fields, including both alert-setting lists, belong to User; this constructor
		// only adds its own.
		super(id, email, tel, listReglageMetiers, listReglageRegions, offre_demande, adresse, logo);
		this.first_name = orEmpty(first_name);
		this.last_name = orEmpty(last_name);
		// Whole row objects, not ids; getExperience and getNiveau return them unchanged, null
		// included.
		this.experience = experience;
		this.niveau = niveau;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public Experience getExperience() {
		return experience;
	}

	public Niveau getNiveau() {
		return niveau;
	}
}
