// Stand-in for the PDFium renderer, whose native libraries run on Android devices only: it hands
// each call on to PDFBox, which opens, measures and draws the pages in plain Java.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** Loads the whole file; a missing or broken file, or a wrong password, throws IOException. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return new PdfDocument(Loader.loadPDF(in.readAllBytes(), password));
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Checks that the page exists; PDFBox needs nothing opened before drawing. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    /** The page's size in pixels at the screen's density, as PDFium gives it. */
    public Size getPageSize(PdfDocument doc, int index) {
        PDRectangle box = doc.document.getPage(index).getCropBox();
        return new Size((int) (box.getWidth() * dpi / 72), (int) (box.getHeight() * dpi / 72));
    }

    /**
     * Draws the page on a white ground into the bitmap, scaled to sizeX x sizeY, its top left
     * corner at startX, startY.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int sizeX, int sizeY, boolean renderAnnot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        graphics.translate(startX, startY);
        graphics.scale(sizeX / box.getWidth(), sizeY / box.getHeight());
        doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
        try {
            doc.renderer.renderPageToGraphics(pageIndex, graphics);
        } catch (IOException e) {
            throw new IllegalStateException("Page " + pageIndex + " can't be drawn", e);
        } finally {
            graphics.dispose();
        }
        bitmap.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    /** The page's link annotations, their bounds in page points with the origin at the bottom left. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        List<PdfDocument.Link> links = new ArrayList<>();
        try {
            for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                if (!(annotation instanceof PDAnnotationLink)) {
                    continue;
                }
                PDAnnotationLink link = (PDAnnotationLink) annotation;
                PDRectangle rect = link.getRectangle();
                PDAction action = link.getAction();
                Integer destPage = null;
                String uri = null;
                if (action instanceof PDActionURI) {
                    uri = ((PDActionURI) action).getURI();
                } else if (action instanceof PDActionGoTo
                        && ((PDActionGoTo) action).getDestination() instanceof PDPageDestination) {
                    destPage = ((PDPageDestination) ((PDActionGoTo) action).getDestination()).retrievePageNumber();
                }
                links.add(new PdfDocument.Link(new RectF(rect.getLowerLeftX(), rect.getUpperRightY(),
                        rect.getUpperRightX(), rect.getLowerLeftY()), destPage, uri));
            }
        } catch (IOException e) {
            // An unreadable annotation list counts as a page without links.
        }
        return links;
    }

    /** Maps a rectangle in page points onto the page as drawn at startX, startY, sizeX x sizeY. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        float scaleX = sizeX / box.getWidth();
        float scaleY = sizeY / box.getHeight();
        return new RectF(startX + (coords.left - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.top) * scaleY,
                startX + (coords.right - box.getLowerLeftX()) * scaleX,
                startY + (box.getUpperRightY() - coords.bottom) * scaleY);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
            // Nothing is left to release once closing fails.
        }
    }
}
