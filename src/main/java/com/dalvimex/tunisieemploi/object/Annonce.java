/*
 * Holds every field of one ad in two shapes that share one constructor body. The offre constructor
 * delegates to the demande constructor with empty names and then sets the company fields, so one
 * list of assignments serves both. For the move to another screen it is written to a Parcel and
 * read back field by field. writeToParcel and the Parcel constructor must keep exactly the same
 * order and types, because a Parcel carries no field names. Each reference value (contrat, région,
 * niveau, métier, type d'emploi, expérience) is kept as an id, a guide and a display name,
 * matching the Reference rows.
 */
package com.dalvimex.tunisieemploi.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvimex.tunisieemploi.utils.Functions;

/**
 * One ad, an offre (offre_demande 1) or a demande (2), as AnnonceManager.parseAnnonce reads it.
 * It travels to the detail screen as a Parcelable extra. The fields the other form lacks stay "".
 */
public class Annonce implements Parcelable {
	/**
	 * Server id of the ad.
	 */
	private int id;
	private String titre, description, email, tel, adresse;
	/**
	 * Starts as "" so a demande, whose constructor never sets these, holds empty strings instead
	 * of null.
	 */
	private String nom_commercial = "", fax = "", siteweb = "";
	/**
	 * Both constructors overwrite these; the offre one passes "" for them.
	 */
	private String first_name = "", last_name = "";
	/**
	 * Stored as given; neither constructor checks it against the constructor that was used.
	 */
	private int offre_demande;
	/**
	 * created_at is kept raw and reformatted by getCreated_at_ymd on every call.
	 */
	private String photo, created_at, updated_at;
	/**
	 * Each reference comes as three values, id, guide and name, like the Reference rows.
	 */
	private int contrat_id, contrat_guide;
	private String contrat;
	private int region_id, region_guide;
	private String region;
	private int niveau_id, niveau_guide;
	private String niveau;
	private int metier_id, metier_guide;
	private String metier;
	private int type_emploi_id, type_emploi_guide;
	private String type_emploi;
	private int experience_id, experience_guide;
	private String experience;
	private int etat;

	/** An offre, with its nom commercial, fax and site. */
	public Annonce(int id, String titre, String description, String email, String tel, String adresse,
			String nom_commercial, String fax, String siteweb, int offre_demande, String photo,
			String created_at, String updated_at, int contrat_id, int contrat_guide, String contrat,
			int region_id, int region_guide, String region, int niveau_id, int niveau_guide, String niveau,
			int metier_id, int metier_guide, String metier, int type_emploi_id, int type_emploi_guide,
			String type_emploi, int experience_id, int experience_guide, String experience, int etat) {
		// Passes "" for first_name and last_name, so an offre never has null names. The company
		// fields are set afterwards because the delegated constructor does not take them.
		this(id, titre, description, email, tel, adresse, "", "", offre_demande, photo, created_at,
				updated_at, contrat_id, contrat_guide, contrat, region_id, region_guide, region, niveau_id,
				niveau_guide, niveau, metier_id, metier_guide, metier, type_emploi_id, type_emploi_guide,
				type_emploi, experience_id, experience_guide, experience, etat);
		// Overwrites the "" initialisers; a null argument stays null.
		this.nom_commercial = nom_commercial;
		this.fax = fax;
		this.siteweb = siteweb;
	}

	/** A demande, with the advertiser's first and last name. */
	public Annonce(int id, String titre, String description, String email, String tel, String adresse,
			String first_name, String last_name, int offre_demande, String photo, String created_at,
			String updated_at, int contrat_id, int contrat_guide, String contrat, int region_id,
			int region_guide, String region, int niveau_id, int niveau_guide, String niveau, int metier_id,
			int metier_guide, String metier, int type_emploi_id, int type_emploi_guide, String type_emploi,
			int experience_id, int experience_guide, String experience, int etat) {
		// nom_commercial, fax and siteweb are not assigned here and keep their "" initialisers.
		this.id = id;
		this.titre = titre;
		this.description = description;
		this.email = email;
		this.tel = tel;
		this.adresse = adresse;
		this.first_name = first_name;
		this.last_name = last_name;
		this.offre_demande = offre_demande;
		this.photo = photo;
		this.created_at = created_at;
		this.updated_at = updated_at;
		this.contrat_id = contrat_id;
		this.contrat_guide = contrat_guide;
		this.contrat = contrat;
		this.region_id = region_id;
		this.region_guide = region_guide;
		this.region = region;
		this.niveau_id = niveau_id;
		this.niveau_guide = niveau_guide;
		this.niveau = niveau;
		this.metier_id = metier_id;
		this.metier_guide = metier_guide;
		this.metier = metier;
		this.type_emploi_id = type_emploi_id;
		this.type_emploi_guide = type_emploi_guide;
		this.type_emploi = type_emploi;
		this.experience_id = experience_id;
		this.experience_guide = experience_guide;
		this.experience = experience;
		this.etat = etat;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Adding a field to one side only would shift
	 * every later read and fill fields with the wrong values.
	 */
	private Annonce(Parcel in) {
		id = in.readInt();
		titre = in.readString();
		description = in.readString();
		email = in.readString();
		tel = in.readString();
		adresse = in.readString();
		// The company fields and names are read for both shapes, so the parcel layout never
		// depends on offre_demande.
		nom_commercial = in.readString();
		fax = in.readString();
		siteweb = in.readString();
		first_name = in.readString();
		last_name = in.readString();
		offre_demande = in.readInt();
		photo = in.readString();
		created_at = in.readString();
		updated_at = in.readString();
		contrat_id = in.readInt();
		contrat_guide = in.readInt();
		contrat = in.readString();
		region_id = in.readInt();
		region_guide = in.readInt();
		region = in.readString();
		niveau_id = in.readInt();
		niveau_guide = in.readInt();
		niveau = in.readString();
		metier_id = in.readInt();
		metier_guide = in.readInt();
		metier = in.readString();
		type_emploi_id = in.readInt();
		type_emploi_guide = in.readInt();
		type_emploi = in.readString();
		experience_id = in.readInt();
		experience_guide = in.readInt();
		experience = in.readString();
		etat = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Strings may be null; Parcel.writeString and readString carry null through unchanged.
		out.writeInt(id);
		out.writeString(titre);
		out.writeString(description);
		out.writeString(email);
		out.writeString(tel);
		out.writeString(adresse);
		out.writeString(nom_commercial);
		out.writeString(fax);
		out.writeString(siteweb);
		out.writeString(first_name);
		out.writeString(last_name);
		// offre_demande travels with the parcel, so the receiving screen can tell the two shapes
		// apart.
		out.writeInt(offre_demande);
		out.writeString(photo);
		out.writeString(created_at);
		out.writeString(updated_at);
		out.writeInt(contrat_id);
		out.writeInt(contrat_guide);
		out.writeString(contrat);
		out.writeInt(region_id);
		out.writeInt(region_guide);
		out.writeString(region);
		out.writeInt(niveau_id);
		out.writeInt(niveau_guide);
		out.writeString(niveau);
		out.writeInt(metier_id);
		out.writeInt(metier_guide);
		out.writeString(metier);
		out.writeInt(type_emploi_id);
		out.writeInt(type_emploi_guide);
		out.writeString(type_emploi);
		out.writeInt(experience_id);
		out.writeInt(experience_guide);
		out.writeString(experience);
		out.writeInt(etat);
	}

	@Override
	public int describeContents() {
		// Nothing here holds a file descriptor, so no content flag is reported.
		return 0;
	}

	/**
	 * Android finds this field by name when it rebuilds an Annonce from a Parcel, so it must stay
	 * public, static, final and named CREATOR.
	 */
	public static final Parcelable.Creator<Annonce> CREATOR = new Parcelable.Creator<Annonce>() {
		public Annonce createFromParcel(Parcel in) {
			return new Annonce(in);
		}

		// Gives the platform a typed array when it unparcels several ads.
		public Annonce[] newArray(int size) {
			return new Annonce[size];
		}
	};

	public int getId() {
		return id;
	}

	public String getTitre() {
		return titre;
	}

	public String getDescription() {
		return description;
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

	public String getNom_commercial() {
		return nom_commercial;
	}

	public String getFax() {
		return fax;
	}

	public String getSiteWeb() {
		return siteweb;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public int getOffre_demande() {
		return offre_demande;
	}

	public String getPhoto() {
		return photo;
	}

	/** created_at as "DD/MM/YYYY". */
	public String getCreated_at_ymd() {
		// Reformatted by Functions.getYMD on every call; the raw created_at and updated_at have no
		// getters.
		return Functions.getYMD(created_at);
	}

	public String getContrat() {
		return contrat;
	}

	public String getRegion() {
		return region;
	}

	public String getNiveau() {
		return niveau;
	}

	public String getMetier() {
		return metier;
	}

	public String getType_emploi() {
		return type_emploi;
	}

	public String getExperience() {
		return experience;
	}

	public int getContrat_id() {
		return contrat_id;
	}

	public int getRegion_id() {
		return region_id;
	}

	public int getNiveau_id() {
		return niveau_id;
	}

	public int getMetier_id() {
		return metier_id;
	}

	public int getType_emploi_id() {
		return type_emploi_id;
	}

	public int getExperience_id() {
		return experience_id;
	}
}
