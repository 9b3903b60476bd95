/*
 * Serializable record of a product name, sales price, image URL and id.
 */
package dranerio.citycinema.ui.dto;

import java.io.Serializable;

public class FBProductItem implements Serializable
{
	public String Product;
	public double SalesPrice;
	public String imgURL;
	public int ProductID;
}
