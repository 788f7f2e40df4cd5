package App.Tray;

import App.Principal.Principal;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * JavaFX application that lives in the system tray. The stage, scene, loader and icon are static
 * so controllers and other classes can reach them through the static getters.
 */
public class Tray extends Application {

    //Variaveis
    private static Stage stage;
    private static Scene scene;
    private static FXMLLoader loader;
    private static SystemTray tray;
    private static TrayIcon trayIcon;

    @Override
    public void start(Stage primaryStage) throws Exception {
        // Without this, closing the status window (the only visible one) would shut down the FX
        // runtime. The app keeps running in the tray until "Sair" calls Platform.exit.
        Platform.setImplicitExit(false);
        loader = new FXMLLoader(getClass().getResource("Tray.fxml"));

        Parent root = loader.load();
        StackPane layout = new StackPane(root);
        scene = new Scene(layout);
        // The loaded FXML root is also kept as the scene's user data.
        scene.setUserData(root);

        // The primary stage is a zero-size, fully transparent utility window. It only serves as
        // the owner of the status stage and is never seen.
        primaryStage.initStyle(StageStyle.UTILITY);
        primaryStage.setAlwaysOnTop(true);
        primaryStage.setOpacity(0.0);
        primaryStage.setHeight(0);
        primaryStage.setWidth(0);
        primaryStage.show();

        Stage trayStage = new Stage();
        trayStage.initOwner(primaryStage);
        // AWT tray objects are built on the Swing/AWT event thread, and start waits for the icon so
        // that addNotificacao can be called as soon as it returns. Every tray callback hops back
        // to the FX thread with Platform.runLater.
        SwingUtilities.invokeAndWait(this::addAppToTray);

        trayStage.initStyle(StageStyle.UNDECORATED);
        trayStage.setScene(scene);
        // Puts the status window's top-left corner 264 px from the right edge and 364 px from the
        // bottom. On a 1920x1080 screen that is (1656, 716).
        trayStage.setX(Toolkit.getDefaultToolkit().getScreenSize().width - 264);
        trayStage.setY(Toolkit.getDefaultToolkit().getScreenSize().height - 364);

        setStage(trayStage);
        setScene(scene);

    }

    private void addAppToTray() {
        try {
            Toolkit.getDefaultToolkit();
            // ensure awt toolkit is initialized.
            // app requires system tray support, just exit if there is no support.
            if (!SystemTray.isSupported()) {
                System.out.println("Sem suporte à bandeja do sistema, saindo do aplicativo.");
                Platform.exit();
                return;
            }
            // set up a system tray icon
            tray = SystemTray.getSystemTray();

            // if the user double-clicks on the tray icon, show the status stage.
            BufferedImage image = ImageIO.read(ClassLoader.getSystemResource("Img/iconeTray.png"));

            trayIcon = new TrayIcon(image, "Gerenciador A3");
            trayIcon.setImageAutoSize(true);
            // The icon's action event (usually a double-click) opens the same status window as the
            // "Status" item.
            trayIcon.addActionListener(t -> Platform.runLater(this::showTray));
            // the Principal menu item shows the main app stage.
            Font defaultFont = Font.decode(null);
            Font boldFont = defaultFont.deriveFont(Font.BOLD);
            MenuItem openPrincipal = new MenuItem("Principal");
            openPrincipal.addActionListener(t -> Platform.runLater(this::showPrincipal));

            MenuItem openStatus = new MenuItem("Status");
            openStatus.addActionListener(t -> Platform.runLater(this::showTray));

            MenuItem exitItem = new MenuItem("Sair");
            exitItem.setFont(boldFont);
            exitItem.addActionListener(t -> {
                // Platform.exit only stops JavaFX. The AWT icon is removed separately so it leaves
                // the tray.
                Platform.exit();
                tray.remove(trayIcon);

            });
            // setup the popup menu for the application.
            final PopupMenu popup = new PopupMenu();
            popup.add(openPrincipal);
            popup.addSeparator();
            popup.add(openStatus);
            popup.addSeparator();
            popup.add(exitItem);
            trayIcon.setPopupMenu(popup);
            // add the application tray icon to the system tray.
            tray.add(trayIcon);

        } catch (AWTException | IOException ex) {
            // Without an icon in the tray no notification can be shown, so the error is logged.
            Logger.getLogger(Tray.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does nothing until start has stored the status stage.
     */
    private void showTray() {
        if (stage != null) {
            stage.show();
            stage.toFront();
        }
    }

    private void showPrincipal() {
        if (Principal.getStage() != null) {
            Principal.getStage().show();
            Principal.getStage().toFront();
        }
    }

    /**
     * Always calls displayMessage on the FX thread, either directly or queued. Requires the tray
     * icon to exist, so addAppToTray must have reached the point where the icon is created.
     */
    public static void addNotificacao(String titulo, String mensagem, TrayIcon.MessageType tipo) {
        if (Platform.isFxApplicationThread()) {
            Tray.getTrayIcon().displayMessage(titulo, mensagem, tipo);
        } else {
            Platform.runLater(() -> {
                Tray.getTrayIcon().displayMessage(titulo, mensagem, tipo);
            });
        }
    }

    public static Stage getStage() {
        return stage;
    }

    public static void setStage(Stage stage) {
        Tray.stage = stage;
    }

    public static Scene getScene() {
        return scene;
    }

    public static void setScene(Scene scene) {
        Tray.scene = scene;
    }

    public static FXMLLoader getLoader() {
        return loader;
    }

    public static void setLoader(FXMLLoader loader) {
        Tray.loader = loader;
    }

    /**
     * Requires addAppToTray to have set both the tray and the icon.
     */
    public static void removeTrayIcon() {
        tray.remove(trayIcon);
    }

    public static TrayIcon getTrayIcon() {
        return trayIcon;
    }

    public static void setTrayIcon(TrayIcon trayIcon) {
        Tray.trayIcon = trayIcon;
    }

    public static void main(String[] args) throws IOException, AWTException {
        launch(args);

    }

}
