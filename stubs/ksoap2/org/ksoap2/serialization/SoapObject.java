// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject, which no registry here
// serves: written for this app from its callers. An XML element with its child elements as named
// properties, in order. A property's value is a SoapObject, a String (an element's text), another
// primitive when a request is built, or null (a nil element).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        return addProperty(propertyInfo);
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /** The first property of that name; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.getName())) {
                return propertyInfo.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo source = properties.get(index);
        propertyInfo.setName(source.getName());
        propertyInfo.setValue(source.getValue());
    }

    /** name{Key=value; …}, so an empty element reads "anyType{}". */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(name).append('{');
        for (PropertyInfo propertyInfo : properties) {
            builder.append(propertyInfo.getName()).append('=').append(propertyInfo.getValue()).append("; ");
        }
        return builder.append('}').toString();
    }
}
