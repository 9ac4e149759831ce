package app.core.model;

/**
 * One analytics row, as Gson reads it from JSON such as
 * {"key":"sku-7","docCount":12,"label":"Red shirt","labelDocCount":9}.
 */
public class AnalyticsItem {
    private String key;
    private Integer docCount;
    private String label;
    private Integer labelDocCount;

    public String getKey() {
        return key;
    }

    public Integer getDocCount() {
        return docCount;
    }

    public String getLabel() {
        return label;
    }

    public Integer getLabelDocCount() {
        return labelDocCount;
    }
}
