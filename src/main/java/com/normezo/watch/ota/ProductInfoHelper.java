/*
 * Parses an XML document into ProductInfo objects: each product element starts a new object, the
 * text of its model and url child elements fills those fields, and the object is appended to the
 * list when the product element closes. getProductList(String) turns the text into bytes and
 * passes them to the stream overload, which drives a SAX reader with the inner ProductHandler and
 * dumps every parsed product before returning the list. getInstance creates one shared instance on
 * first use.
 */
package com.normezo.watch.ota;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ProductInfoHelper {

    public static ProductInfoHelper instance;

    public static ProductInfoHelper getInstance() {
        if (instance == null) {
            instance = new ProductInfoHelper();
        }
        return instance;
    }

    public List<ProductInfo> getProductList(InputStream in) {
        List<ProductInfo> products = new ArrayList<ProductInfo>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the reader fill localName, which the handler matches on;
        // without it localName may be empty.
        factory.setNamespaceAware(true);

        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // Keep external entities out of the parse where the reader supports it
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            // The handler appends into this same list object, so after a parse or I/O error the
            // products closed before the error are still returned once the stack trace is printed.
            ProductHandler handler = new ProductHandler(products);
            xmlReader.setContentHandler(handler);
            xmlReader.parse(new InputSource(in));

            products = handler.getProducts();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // dump() runs on every result, including after an error; an empty list dumps nothing.
        for (ProductInfo product : products) {
            product.dump();
        }

        return products;
    }

    public List<ProductInfo> getProductList(String xml) {
        // String.getBytes() encodes with the platform default charset.
        InputStream in = new ByteArrayInputStream(xml.getBytes());
        return getProductList(in);
    }

    /**
     * Tracks the product being filled and the innermost started element; because currentElement is
     * cleared on every end tag, text after a closing tag is ignored until the next start tag.
     */
    private class ProductHandler extends DefaultHandler {

        public String currentElement;
        public ProductInfo currentProduct;
        public List<ProductInfo> products;

        public ProductHandler(List<ProductInfo> products) {
            this.products = products;
        }

        public List<ProductInfo> getProducts() {
            return products;
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) {

            // Matches on the local name only, so a product element with any namespace or prefix
            // starts a new product.
            if ("product".equals(localName)) {
                currentProduct = new ProductInfo();
            }

            currentElement = localName;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {

            if ("product".equals(localName)) {
                // Products are added only at their close tag, so one still open when an error
                // stops the parse is not in the list.
                products.add(currentProduct);
            }

            // For <product><model>A</model>B, the B after </model> is not added to model because
            // this reset happens first.
            currentElement = null;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Text before the first product element is skipped.
            if (currentProduct == null) {
                return;
            }

            String value = new String(ch, start, length);

            // The parser may hand one element's text over in several pieces.
            if ("model".equals(currentElement)) {
                // Pieces are joined: "AB" then "-12" gives "AB-12". Text is not trimmed, and the
                // field stays null if the element never appears.
                currentProduct.model = currentProduct.model == null ? value : currentProduct.model + value;
            } else if ("url".equals(currentElement)) {
                currentProduct.url = currentProduct.url == null ? value : currentProduct.url + value;
            }
        }
    }

}
