/*
 * Opens the certificate-selection window as a JavaFX application. start loads Certificado.fxml and
 * sets up a fixed-size utility window that stays on top, shows it, and only then stores it in a
 * static field. Static fields hold that window and the EmpresasController that opened it, so the
 * FXML controller can close the window and hand the chosen certificate back to that controller.
 * main launches it on its own.
 */
package App.Certificado;

import App.Empresas.EmpresasController;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class Certificado extends Application
{

    /**
     * This is static, so each new window replaces the last one. It is set only after show()
     * returns, so code that runs during FXML loading still sees the previous value.
     */
    private static Stage stage;
    /**
     * The company window sets this after start() returns. It is read only when a certificate is
     * confirmed.
     */
    private static EmpresasController ec;

    @Override
    public void start(Stage stage) throws Exception
    {
        Parent root = FXMLLoader.load(getClass().getResource("Certificado.fxml"));
        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.initStyle(StageStyle.UTILITY);
        stage.setAlwaysOnTop(true);
        stage.setTitle("Selecione um certificado");
        stage.setResizable(false);
        stage.getIcons().add(new Image("/Img/icone.png"));
        stage.show();
        setStage(stage);
    }

    /**
     * @return the stage
     */
    public static Stage getStage()
    {
        return stage;
    }

    /**
     * @param aStage the stage to set
     */
    public static void setStage(Stage aStage)
    {
        stage = aStage;
    }

    /**
     * @return the ec
     */
    public static EmpresasController getEc()
    {
        return ec;
    }

    /**
     * @param aEc the ec to set
     */
    public static void setEc(EmpresasController aEc)
    {
        ec = aEc;
    }

    public static void main(String[] args)
    {
        launch(args);
    }

}
