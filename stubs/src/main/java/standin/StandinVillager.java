// Stand-in for CraftVillager: profession, biome type, level 1-5 and experience.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;

public class StandinVillager extends StandinMerchant implements Villager {
    private Profession profession;
    private Type type = Type.PLAINS;
    private int level = 1;
    private int experience;
    private int headShakes;

    public StandinVillager(StandinServer server, int id, Location location, Profession profession) {
        super(server, id, EntityType.VILLAGER, location);
        this.profession = profession;
    }

    @Override
    public Profession getProfession() {
        return profession;
    }

    @Override
    public void setProfession(Profession profession) {
        this.profession = profession;
    }

    @Override
    public Type getVillagerType() {
        return type;
    }

    @Override
    public void setVillagerType(Type type) {
        this.type = type;
    }

    @Override
    public int getVillagerLevel() {
        return level;
    }

    @Override
    public void setVillagerLevel(int level) {
        if (level < 1 || level > 5) {
            throw new IllegalArgumentException("level must be between [1, 5]");
        }
        this.level = level;
    }

    @Override
    public int getVillagerExperience() {
        return experience;
    }

    @Override
    public void setVillagerExperience(int experience) {
        if (experience < 0) {
            throw new IllegalArgumentException("Experience must be positive");
        }
        this.experience = experience;
    }

    @Override
    public void shakeHead() {
        // Instead of playing the head-shake animation as Bukkit does, the stub counts the call and
        // reports it through server.show.
        headShakes++;
        server.show("#" + getEntityId() + " shakes its head");
    }

    /** Stand-in: how often shakeHead() was called. */
    public int getHeadShakes() {
        return headShakes;
    }
}
