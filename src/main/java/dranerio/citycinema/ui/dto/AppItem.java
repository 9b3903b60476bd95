/*
 * Plain holder of public string fields plus one boolean, all starting at Java defaults.
 */
package dranerio.citycinema.ui.dto;

public class AppItem {
	public String app,
	vs,
	cs,
	cf,
	img,
	movieName,
	movieLang,
	externalUrl,
	desc,
	ls,
	lp,
	ws,
	movieCertificate,
	bannerImage,
	movieImageUrl,
	movieId;
    public boolean up;

}
