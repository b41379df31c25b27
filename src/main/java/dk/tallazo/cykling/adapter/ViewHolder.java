package dk.tallazo.cykling.adapter;

/**
 * Holders class for list views
 */
public class ViewHolder {
}
